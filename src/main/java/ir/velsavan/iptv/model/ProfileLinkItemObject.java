/*
 * Two public fields with no logic of their own.
 */
package ir.velsavan.iptv.model;

/**
 * One link item on a profile: its title and the in-app link it opens.
 */
public class ProfileLinkItemObject {
    public String title;
    public Link link;
}
