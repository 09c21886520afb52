/*
 * The channel info, its chat object and a long timestamp, all plain fields.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.ChannelInfoObject;

/**
 * Reply of joinChannelByLink: the channel joined.
 */
public class JoinChannelByLinkOutput {
    public ChannelInfoObject channel;
    public ChatObject chat;
    public long timestamp;
}
