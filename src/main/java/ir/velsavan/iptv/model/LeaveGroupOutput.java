/*
 * The group's chat object and a long timestamp.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of leaveGroup: the group chat after leaving.
 */
public class LeaveGroupOutput {
    public ChatObject chat;
    public long timestamp;
}
