/*
 * Request body; last_message_id marks where the deleted range ends.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of deleteChatHistory: deletes a chat's messages up to last_message_id.
 */
public class DeleteChatHistoryInput {
    public String object_guid;
    public long last_message_id;
}
