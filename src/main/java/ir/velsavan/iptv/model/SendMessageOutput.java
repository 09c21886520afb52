/*
 * status is a plain string and timestamp a long; both object fields may be null until filled.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.RGHMessage;

/**
 * Reply of sendMessage and of the other send calls: the stored message and the chat after it.
 */
public class SendMessageOutput {
    public RGHMessage message_update;
    public ChatObject chat;
    public String status;
    public long timestamp;
}
