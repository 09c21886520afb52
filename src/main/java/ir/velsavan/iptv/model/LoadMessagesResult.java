/*
 * A plain result holder: the messages list starts empty, both continue flags are false and both
 * ids are 0 until a loader fills them.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;

/**
 * One loaded page of a chat's messages as the message loaders hand it to the chat screen:
 * the messages and whether older or newer ones remain, with the ids to continue from.
 */
public class LoadMessagesResult {
    public ArrayList<RGHMessage> messages = new ArrayList<>();
    public boolean has_continue_older;
    public boolean has_continue_newer;
    public long new_max_id;
    public long new_min_id;
    /** True when the page came from the local cache rather than the server. */
    public boolean isFromDb;
}
