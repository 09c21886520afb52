/*
 * Two lists, chats and message updates, both starting empty, plus a new_state string and a long
 * timestamp.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getUpdate: changed chats and messages since the given state, and the new state.
 */
public class GetUpdateOutput {
    public ArrayList<ChatObject> chats = new ArrayList<>();
    public ArrayList<MessageUpdateObject> message_updates = new ArrayList<>();
    public String new_state;
    public long timestamp;
}
