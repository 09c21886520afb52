/*
 * A validity flag plus two texts, message and share_message; is_valid is false unless set.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of inviteFriend: whether the number was accepted and the text to share with the friend.
 */
public class InviteFriendOutput {
    public boolean is_valid;
    public String message;
    public String share_message;
}
