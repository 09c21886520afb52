/*
 * Names the channel whose join link is requested, either through the constructor or by setting the
 * field.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getChannelLink, sent inside a MessengerInput.
 */
public class GetChannelLinkInput {
    public String channel_guid;

    public GetChannelLinkInput() {
    }

    public GetChannelLinkInput(String channel_guid) {
        this.channel_guid = channel_guid;
    }
}
