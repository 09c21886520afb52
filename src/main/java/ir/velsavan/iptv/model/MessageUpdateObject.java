/*
 * object_guid and message_id select the stored message. updated_parameters starts as an empty list
 * rather than null, so an entry that lists nothing names no changed field and can be iterated
 * without a check.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.RGHMessage;

import java.util.ArrayList;

/**
 * One change to a stored message from getMessagesUpdates: an edit (only the parameters named in
 * updated_parameters are taken from message) or a delete.
 */
public class MessageUpdateObject {

    /** What happened to the message. */
    public enum Action {
        New,
        Edit,
        Delete
    }

    public Action action;
    public String object_guid;
    public long message_id;
    public ArrayList<String> updated_parameters = new ArrayList<>();
    public RGHMessage message;
}
