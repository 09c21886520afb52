/*
 * Request body naming the chat, the message id and the replacement text.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of editMessage: the new text of one of this account's messages.
 */
public class EditMessageInput {
    public String object_guid;
    public long message_id;
    public String text;
}
