/*
 * Returns the same Link type as GetLinkFromAppUrlOutput.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getLinkObject: the in-app link the item stands for.
 */
public class GetLinkObjectOutput {
    public Link link;
}
