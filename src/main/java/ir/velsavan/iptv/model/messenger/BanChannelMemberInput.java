/*
 * Asks the server to ban or unban one member of a channel, as chosen by action.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of banChannelMember, sent inside a MessengerInput.
 */
public class BanChannelMemberInput {
    /** Set bans the member, Unset lifts the ban. */
    public enum ActionEnum {
        Set,
        Unset
    }

    public String channel_guid;
    public String member_guid;
    public ActionEnum action;
}
