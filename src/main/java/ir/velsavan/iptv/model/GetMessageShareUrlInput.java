/*
 * message_id is a long, like the message ids in the other payloads.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getMessageShareUrl: a channel message to make a public link for.
 */
public class GetMessageShareUrlInput {
    public String object_guid;
    public long message_id;
}
