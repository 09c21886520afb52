/*
 * Returns the channel's profile, its chat entry and a timestamp sent with the reply.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;

/**
 * Reply payload of getChannelInfo, read from MessangerOutput.data.
 */
public class GetChannelInfoOutput2 {
    public ChannelInfoObject channel;
    public ChatObject chat;
    public long timestamp;
}
