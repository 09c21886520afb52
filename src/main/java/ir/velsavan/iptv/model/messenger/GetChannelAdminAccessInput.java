/*
 * Asks which admin rights one member holds in a channel; build it empty and fill both guids, or
 * pass them to the constructor.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getChannelAdminAccess, sent inside a MessengerInput.
 */
public class GetChannelAdminAccessInput {
    public String channel_guid;
    public String member_guid;

    public GetChannelAdminAccessInput() {
    }

    public GetChannelAdminAccessInput(String channel_guid, String member_guid) {
        this.channel_guid = channel_guid;
        this.member_guid = member_guid;
    }
}
