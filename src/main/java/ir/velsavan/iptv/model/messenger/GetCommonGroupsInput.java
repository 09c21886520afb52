/*
 * Asks for the groups shared with user_guid, one page at a time.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getCommonGroups, sent inside a MessengerInput.
 */
public class GetCommonGroupsInput {
    public String user_guid;
    /** Where the next page starts; null for the first page. */
    public String start_id;
}
