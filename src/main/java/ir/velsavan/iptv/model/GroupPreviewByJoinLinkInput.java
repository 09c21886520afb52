/*
 * One string field, hash_link, and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of groupPreviewByJoinLink: the invite link to preview.
 */
public class GroupPreviewByJoinLinkInput {
    public String hash_link;
}
