/*
 * Returns the channel's profile as it is after the ban change.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of banChannelMember, read from MessangerOutput.data.
 */
public class BanChannelMemberOutput {
    public ChannelInfoObject channel;
}
