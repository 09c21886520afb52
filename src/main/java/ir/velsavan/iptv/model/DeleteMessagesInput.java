/*
 * Request body; message_ids starts as an empty list that callers fill with the ids to delete, and
 * type picks Global or Local.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of deleteMessages: which messages of a chat to delete, for everyone (Global) or only on
 * this account (Local).
 */
public class DeleteMessagesInput {

    /** For whom the messages are deleted. */
    public enum DeleteMessagesType {
        Global,
        Local
    }

    public String object_guid;
    public ArrayList<Long> message_ids = new ArrayList<>();
    public DeleteMessagesType type;
}
