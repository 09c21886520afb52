/*
 * Names the chat and the message, and ActionEnum picks pin or unpin; action has no default.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of setPinMessage: pins or unpins a message of a chat.
 */
public class SetPinMessageInput {
    /** Pin or unpin. */
    public enum ActionEnum {
        Pin,
        Unpin
    }

    public String object_guid;
    public long message_id;
    public ActionEnum action;
}
