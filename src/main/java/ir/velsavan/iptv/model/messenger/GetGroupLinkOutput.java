/*
 * Returns the link by which others can join the group.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getGroupLink, read from MessangerOutput.data.
 */
public class GetGroupLinkOutput {
    public String join_link;
}
