/*
 * Names a page and one of its views, plus start_id for paging.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getDynamicPageData: the data of one view of a server-defined page.
 */
public class GetDynamicPageDataInput {
    public String page_id;
    public String view_id;
    public String start_id;
}
