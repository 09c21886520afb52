/*
 * Names the channel whose profile is requested; build it empty and set the guid, or pass the guid
 * in.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getChannelInfo, sent inside a MessengerInput.
 */
public class GetChannelInfoInput2 {
    public String channel_guid;

    public GetChannelInfoInput2() {
    }

    public GetChannelInfoInput2(String channel_guid) {
        this.channel_guid = channel_guid;
    }
}
