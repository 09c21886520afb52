/*
 * middle_message_id is a long, like the message ids in GetMessagesInput.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getMessagesInterval: the messages around middle_message_id in a chat.
 */
public class GetMessagesIntervalInput {
    public String object_guid;
    public long middle_message_id;
}
