/*
 * Besides the chats, carries a long timestamp, zero when the reply omits it.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getChatsById: the chats asked for.
 */
public class GetChatsByIDOutput {
    public ArrayList<ChatObject> chats = new ArrayList<>();
    public long timestamp;
}
