/*
 * Only the channel is set by the constructor; start_id and search_text stay null until they are
 * filled for later pages or a search.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks for a page of a channel's admins, optionally filtered by a search text.
 */
public class GetChannelAdminMembersInput {
    public String channel_guid;
    public String start_id;
    public String search_text;

    public GetChannelAdminMembersInput(String channel_guid) {
        this.channel_guid = channel_guid;
    }
}
