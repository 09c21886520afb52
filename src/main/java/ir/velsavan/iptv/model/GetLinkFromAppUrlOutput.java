/*
 * The result is a Link object, the type GetLinkObjectOutput also returns.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getLinkFromAppUrl: the in-app link the url stands for.
 */
public class GetLinkFromAppUrlOutput {
    public Link link;
}
