/*
 * start_link is a Link object rather than a plain url string.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getBaseInfo: the mini app's title and start link.
 */
public class GetBaseInfoOutput {
    public String title;
    public Link start_link;
}
