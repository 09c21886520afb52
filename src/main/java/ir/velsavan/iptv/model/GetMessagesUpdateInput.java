/*
 * Both fields are strings, null until set, and are sent together.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getMessagesUpdates: the changes to a chat's messages since the given state.
 */
public class GetMessagesUpdateInput {
    public String object_guid;
    public String state;
}
