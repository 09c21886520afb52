/*
 * The constructor sets only the channel; start_id and search_text stay null unless they are set
 * for paging or filtering.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks for a page of a channel's members, optionally filtered by a search text.
 */
public class GetChannelMembersInput {
    public String channel_guid;
    public String start_id;
    public String search_text;

    public GetChannelMembersInput(String channel_guid) {
        this.channel_guid = channel_guid;
    }
}
