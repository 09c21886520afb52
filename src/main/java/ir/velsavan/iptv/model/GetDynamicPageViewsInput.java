/*
 * A single page_id string, the same field GetDynamicPageDataInput sends.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getDynamicPageViews: the layout of a server-defined page.
 */
public class GetDynamicPageViewsInput {
    public String page_id;
}
