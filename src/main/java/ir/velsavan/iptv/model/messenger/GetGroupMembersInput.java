/*
 * The constructor sets only the group; start_id and search_text stay null unless they are set for
 * paging or a search.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks for a page of a group's members, optionally filtered by a search text.
 */
public class GetGroupMembersInput {
    public String group_guid;
    public String start_id;
    public String search_text;

    public GetGroupMembersInput(String group_guid) {
        this.group_guid = group_guid;
    }
}
