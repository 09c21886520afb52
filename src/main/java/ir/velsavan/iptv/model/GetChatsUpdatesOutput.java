/*
 * status uses the nested Status enum; chats starts empty and timestamp is a long.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getChatsUpdates: the chats that changed since the given state and the new state.
 * OldState means the whole list must be fetched again.
 */
public class GetChatsUpdatesOutput {
    /** Whether the diff could be made. */
    public enum Status {
        OK,
        OldState
    }

    public Status status;
    public ArrayList<ChatObject> chats = new ArrayList<>();
    /**
     * Sent as state in the next GetChatsUpdatesInput, replacing the value sent this time.
     */
    public String new_state;
    public long timestamp;
}
