/*
 * Request body naming the other user by user_guid and the last message id to delete.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of deleteUserChat: removes the private chat with a user up to last_deleted_message_id.
 */
public class DeleteUserChatInput {
    public String user_guid;
    public long last_deleted_message_id;
}
