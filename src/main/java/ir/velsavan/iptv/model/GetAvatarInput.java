/*
 * A single object_guid string naming the chat, null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getAvatars: the chat whose avatars are wanted.
 */
public class GetAvatarInput {
    public String object_guid;
}
