/*
 * Asks which admin rights one member holds in a group; build it empty and fill both guids, or use
 * the two-argument constructor.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getGroupAdminAccessList, sent inside a MessengerInput.
 */
public class GetGroupAdminAccessListInput {
    public String group_guid;
    public String member_guid;

    public GetGroupAdminAccessListInput() {
    }

    public GetGroupAdminAccessListInput(String group_guid, String member_guid) {
        this.group_guid = group_guid;
        this.member_guid = member_guid;
    }
}
