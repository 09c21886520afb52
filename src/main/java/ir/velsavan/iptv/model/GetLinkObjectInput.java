/*
 * A single link_id string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getLinkObject: the link item to open.
 */
public class GetLinkObjectInput {
    public String link_id;
}
