/*
 * Request body naming the chat, the message id and the link opened in that message.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of clickMessageUrl: a link in a message that the user opened.
 */
public class ClickMessageUrlInput {
    public String object_guid;
    public long message_id;
    public String link_url;
}
