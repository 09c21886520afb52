/*
 * Carries just the display title of a forwarded message's source.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Source of a forwarded message whose origin cannot be opened; only its title is shown.
 */
public class ForwardedNoLinkObject {
    public String from_title;
}
