/*
 * Holds the guid of the channel to remove; the empty constructor lets the field be set after
 * construction.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of removeChannel, sent inside a MessengerInput.
 */
public class RemoveChannelInput {
    public String channel_guid;

    public RemoveChannelInput() {
    }

    public RemoveChannelInput(String channel_guid) {
        this.channel_guid = channel_guid;
    }
}
