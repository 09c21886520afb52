/*
 * Server description of a mini app: its id, title and the selection_url its buttons query.
 */
package ir.velsavan.iptv.model;

/**
 * A web app (mini app) as the server describes it: its id and the address its selection buttons
 * load and search their choices from.
 */
public class WebAppObject {
    public String app_id;
    public String title;
    public String selection_url;
}
