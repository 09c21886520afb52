/*
 * Returns the link by which others can join the channel.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getChannelLink, read from MessangerOutput.data.
 */
public class GetChannelLinkOutput {
    public String join_link;
}
