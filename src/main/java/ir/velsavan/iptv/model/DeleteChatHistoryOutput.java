/*
 * Reply with the chat as it is after the delete, and a long timestamp.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of deleteChatHistory and of the delete-chat calls: the chat after the delete.
 */
public class DeleteChatHistoryOutput {
    public ChatObject chat;
    public long timestamp;
}
