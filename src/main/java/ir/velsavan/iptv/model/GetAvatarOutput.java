/*
 * Holds AvatarObject entries in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getAvatars: every avatar of the chat, newest first.
 */
public class GetAvatarOutput {
    public ArrayList<AvatarObject> avatars = new ArrayList<>();
}
