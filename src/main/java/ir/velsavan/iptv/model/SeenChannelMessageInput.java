/*
 * min_id and max_id mark the lowest and highest viewed message ids in the channel.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of seenChannelMessage: the channel messages this account has viewed.
 */
public class SeenChannelMessageInput {
    public String channel_guid;
    public long min_id;
    public long max_id;
}
