/*
 * Both user lists hold UserObject2 and start empty; status uses this class's own Status enum,
 * separate from the one in GetChatsUpdatesOutput.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.ArrayList;

/**
 * Reply of getContactsUpdates: the users added or changed and those removed since the given
 * state, and the new state. OldState means the server can no longer diff from that state.
 */
public class GetContactUpdateOutput {

    /** Whether the diff could be made. */
    public enum Status {
        OK,
        OldState
    }

    public Status status;
    public ArrayList<UserObject2> users = new ArrayList<>();
    /**
     * Removed users use the same UserObject2 type as added ones, not bare guid strings.
     */
    public ArrayList<UserObject2> deleted_users = new ArrayList<>();
    public String new_state;
}
