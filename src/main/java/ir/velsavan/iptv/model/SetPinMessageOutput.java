/*
 * Two public fields: the chat after the change and a long timestamp.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of setPinMessage: the chat with its new pinned message.
 */
public class SetPinMessageOutput {
    public ChatObject chat;
    public long timestamp;
}
