/*
 * Two public fields: the updated chat and a long timestamp.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of setChatAction: the chat after the change.
 */
public class SetChatActionOutput {
    public ChatObject chat;
    public long timestamp;
}
