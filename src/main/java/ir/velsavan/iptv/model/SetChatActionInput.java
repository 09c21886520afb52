/*
 * Pairs a chat guid with one ActionEnum value; action has no default and stays null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of setChatAction: mutes, unmutes, pins or unpins a chat.
 */
public class SetChatActionInput {
    /** What to do with the chat. */
    public enum ActionEnum {
        Mute,
        Unmute,
        Pin,
        Unpin
    }

    public String object_guid;
    public ActionEnum action;
}
