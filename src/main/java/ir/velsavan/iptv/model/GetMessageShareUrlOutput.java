/*
 * has_share_url is false by default, and share_url stays null when unset.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getMessageShareUrl: the public link of the message.
 */
public class GetMessageShareUrlOutput {
    public String share_url;
    public boolean has_share_url;
}
