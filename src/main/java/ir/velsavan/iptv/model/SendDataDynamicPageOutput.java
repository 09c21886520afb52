/*
 * Two public fields; either may be null when it is unset.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendDataDynamicPage: a message to show and where to go next.
 */
public class SendDataDynamicPageOutput {
    public String message;
    public Link link;
}
