/*
 * Two public fields, text and link, either of which may be null.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendMessageApiCall: the text the bot answers with, if any.
 */
public class SendMessageApiCallOutput {
    public String text;
    public Link link;
}
