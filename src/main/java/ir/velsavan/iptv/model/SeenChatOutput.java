/*
 * chats starts as an empty list rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of seenChat: the chats whose unseen count changed.
 */
public class SeenChatOutput {
    public ArrayList<ChatObject> chats = new ArrayList<>();
}
