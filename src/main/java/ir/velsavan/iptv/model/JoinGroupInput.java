/*
 * One hash_link string, the same shape as JoinChannelByLinkInput.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of joinGroup: joins the group behind an invite link.
 */
public class JoinGroupInput {
    public String hash_link;
}
