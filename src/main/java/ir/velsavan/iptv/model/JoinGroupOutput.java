/*
 * Group info, the group's chat object and a long timestamp.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.GroupInfoObject;

/**
 * Reply of joinGroup: the group joined.
 */
public class JoinGroupOutput {
    public GroupInfoObject group;
    public ChatObject chat;
    public long timestamp;
}
