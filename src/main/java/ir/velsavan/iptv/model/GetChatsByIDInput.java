/*
 * The guid list starts empty; callers add the guids to fetch.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of getChatsById: the chats to fetch by guid.
 */
public class GetChatsByIDInput {
    public ArrayList<String> object_guids = new ArrayList<>();
}
