/*
 * Two strings, the friend's mobile number and name, and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Body of inviteFriend: the friend to invite.
 */
public class InviteFriendInput {
    public String friend_mobile;
    public String friend_name;
}
