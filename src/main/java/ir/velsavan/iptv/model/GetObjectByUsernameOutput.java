/*
 * exist defaults to false; type uses ChatObject.ChatType, and user and chat are separate fields,
 * both null unless set.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

/**
 * Reply of getObjectByUsername: whether something has that username and, if so, its chat.
 */
public class GetObjectByUsernameOutput {
    public boolean exist;
    public ChatObject.ChatType type;
    public UserObject2 user;
    public ChatObject chat;
}
