/*
 * Reply with the remaining avatars, in a list that starts empty, and the updated ChatObject.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of deleteAvatar: the chat's avatars that remain.
 */
public class DeleteAvatarOutput {
    public ArrayList<AvatarObject> avatars = new ArrayList<>();
    public ChatObject chat;
}
