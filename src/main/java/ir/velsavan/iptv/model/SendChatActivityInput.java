/*
 * Pairs a chat guid with one ActivityEnum value; activity has no default and stays null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of sendChatActivity: tells a chat what this account is doing (typing, uploading,
 * recording).
 */
public class SendChatActivityInput {
    /** The activity shown to the other side. */
    public enum ActivityEnum {
        Typing,
        Uploading,
        Recording
    }

    public String object_guid;
    public ActivityEnum activity;
}
