/*
 * Request body carrying only the invite hash_link.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of channelPreviewByJoinLink: the invite link to preview.
 */
public class ChannelPreviewByJoinLinkInput {
    public String hash_link;
}
