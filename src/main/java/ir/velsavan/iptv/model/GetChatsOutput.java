/*
 * Paging uses next_start_id and has_continue; state is the value a later GetChatsUpdatesInput
 * sends back.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getChats: one page of chats, the chat-list state to ask updates from, and where the
 * next page starts.
 */
public class GetChatsOutput {
    public ArrayList<ChatObject> chats = new ArrayList<>();
    public String next_start_id;
    public boolean has_continue;
    public String state;
    public long timestamp;
}
