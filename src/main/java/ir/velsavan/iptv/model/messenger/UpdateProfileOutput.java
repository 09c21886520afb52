/*
 * Holds the updated user and the user's own chat, so both stored copies can be refreshed from one
 * reply.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatUpdateObject;

/**
 * Reply payload of updateProfile, read from MessangerOutput.data.
 */
public class UpdateProfileOutput {
    public UserObject2 user;
    /** The user's own chat after the change (its title follows the name). */
    public ChatUpdateObject chat_update;
}
