/*
 * Names a channel and the public username to set for it; the empty constructor leaves both fields
 * null, while the other sets both.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of updateChannelUsername, sent inside a MessengerInput.
 */
public class UpdateChannelUsernameInput {
    public String channel_guid;
    public String username;

    public UpdateChannelUsernameInput() {
    }

    public UpdateChannelUsernameInput(String channel_guid, String username) {
        this.channel_guid = channel_guid;
        this.username = username;
    }
}
