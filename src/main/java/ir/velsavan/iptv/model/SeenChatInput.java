/*
 * One map, empty at first; putting the same chat guid twice keeps only the last message id.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;

/**
 * Payload of seenChat: the last message seen in each chat, keyed by chat guid.
 */
public class SeenChatInput {
    public HashMap<String, Long> seen_list = new HashMap<>();
}
