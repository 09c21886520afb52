/*
 * Has its own Status enum and a checked OldStateException, which callers must catch or declare.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getMessagesUpdates: the changes to a chat's stored messages since the given state,
 * and the new state. OldState means the local copy must be fetched again.
 */
public class GetMessagesUpdateOutput {

    /** Whether the diff could be made. */
    public enum Status {
        OK,
        OldState
    }

    /** Thrown by sync code when the server answers OldState, so the chain restarts from scratch. */
    public static class OldStateException extends Exception {
        /**
         * Uses a fixed message; the exception carries no state or chat guid.
         */
        public OldStateException() {
            super("state too old");
        }
    }

    public Status status;
    /**
     * Updates are MessageUpdateObject entries, not whole RGHMessage values.
     */
    public ArrayList<MessageUpdateObject> updated_messages = new ArrayList<>();
    public String new_state;
}
