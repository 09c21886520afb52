/*
 * A single page_id string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getPage: the content page to read.
 */
public class GetPageInput {
    public String page_id;
}
