/*
 * min_id and max_id are longs bounding the message ids asked about.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getChannelSeenCount: the channel messages whose view counts are wanted.
 */
public class GetChannelSeenCountInput {
    public String channel_guid;
    public long min_id;
    public long max_id;
}
