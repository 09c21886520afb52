/*
 * Names a group by group_guid; member_guids starts empty and the caller fills it.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of addGroupMembers, sent inside a MessengerInput.
 */
public class AddGroupMembersInput2 {
    public String group_guid;
    /** The guids of the users to add. */
    public java.util.ArrayList<String> member_guids = new java.util.ArrayList<>();
}
