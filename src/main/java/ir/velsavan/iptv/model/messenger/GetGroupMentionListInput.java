/*
 * Request for group members that can be mentioned; the constructor fixes the group, while start_id
 * and search_mention are set afterwards for paging and filtering.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks for a page of the group members matching what the user typed after "@".
 */
public class GetGroupMentionListInput {
    public String group_guid;
    public String start_id;
    public String search_mention;

    public GetGroupMentionListInput(String group_guid) {
        this.group_guid = group_guid;
    }
}
