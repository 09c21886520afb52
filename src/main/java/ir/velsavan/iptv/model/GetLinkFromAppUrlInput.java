/*
 * A single app_url string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getLinkFromAppUrl: an app url to turn into an in-app link.
 */
public class GetLinkFromAppUrlInput {
    public String app_url;
}
