/*
 * has_continue says whether another page exists; messages starts as an empty list rather than
 * null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of searchGlobalMessages: one page of chats, each carrying the matching message as its
 * last message, and where the next page starts.
 */
public class SearchGlobalMessagesOutput {
    public ArrayList<ChatObject> messages = new ArrayList<>();
    public boolean has_continue;
    public String next_start_id;
}
