/*
 * Reply with one MessageUpdateObject per removed message, in a list that starts empty, plus the
 * chat.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of deleteMessages: a delete update per removed message.
 */
public class DeleteMessagesOutput {
    public ArrayList<MessageUpdateObject> message_updates = new ArrayList<>();
    public ChatObject chat;
}
