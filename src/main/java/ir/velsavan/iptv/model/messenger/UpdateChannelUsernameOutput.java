/*
 * Holds a status in which only OK is defined, plus the channel's profile after the change.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of updateChannelUsername, read from MessangerOutput.data.
 */
public class UpdateChannelUsernameOutput {
    /** OK when the username was taken over. */
    public enum StatusEnum {
        OK
    }

    public StatusEnum status;
    public ChannelInfoObject channel;
}
