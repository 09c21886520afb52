/*
 * One hash_link string field and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of joinChannelByLink: joins the channel behind an invite link.
 */
public class JoinChannelByLinkInput {
    public String hash_link;
}
