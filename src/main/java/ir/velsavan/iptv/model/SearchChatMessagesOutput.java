/*
 * message_ids starts as an empty list and holds the ids as boxed Long values.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of searchChatMessages: the matching message ids, newest first.
 */
public class SearchChatMessagesOutput {
    public ArrayList<Long> message_ids = new ArrayList<>();
}
