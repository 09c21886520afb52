/*
 * Returns the user's updated profile and the matching change to their chat.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatUpdateObject;

/**
 * Answer of deleteContact: the user as now seen.
 */
public class DeleteContactOutput {
    public UserObject2 user;
    public ChatUpdateObject chat_update;
}
