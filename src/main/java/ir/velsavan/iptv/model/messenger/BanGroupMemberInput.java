/*
 * Asks the server to ban or unban one group member; build it empty and fill it field by field, or
 * in one step with the three-argument constructor.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of banGroupMember, sent inside a MessengerInput.
 */
public class BanGroupMemberInput {
    /** Set bans the member, Unset lifts the ban. */
    public enum ActionEnum {
        Set,
        Unset
    }

    public String group_guid;
    public String member_guid;
    public ActionEnum action;

    public BanGroupMemberInput() {
    }

    /**
     * No argument is checked, so nulls are stored as passed.
     */
    public BanGroupMemberInput(String group_guid, String member_guid, ActionEnum action) {
        this.group_guid = group_guid;
        this.member_guid = member_guid;
        this.action = action;
    }
}
