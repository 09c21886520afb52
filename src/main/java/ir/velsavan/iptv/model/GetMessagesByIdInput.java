/*
 * The id list holds Long values and starts empty; object_guid names the chat.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of getMessagesByID: some messages of a chat by id.
 */
public class GetMessagesByIdInput {
    public String object_guid;
    public ArrayList<Long> message_ids = new ArrayList<>();
}
