/*
 * A single long timestamp and no other data.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendChatActivity.
 */
public class SendChatActivityOutput {
    public long timestamp;
}
