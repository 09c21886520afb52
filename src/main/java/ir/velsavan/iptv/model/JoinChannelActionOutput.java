/*
 * The resulting chat object and a long timestamp.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of joinChannelAction: the channel chat after the action.
 */
public class JoinChannelActionOutput {
    public ChatObject chat;
    public long timestamp;
}
