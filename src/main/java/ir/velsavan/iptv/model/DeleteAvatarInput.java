/*
 * Request body naming the chat and the avatar_id to remove.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of deleteAvatar: removes one avatar of a chat.
 */
public class DeleteAvatarInput {
    public String object_guid;
    public String avatar_id;
}
