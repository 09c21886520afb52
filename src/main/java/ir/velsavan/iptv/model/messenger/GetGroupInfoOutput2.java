/*
 * Returns the group's profile, its chat entry and a timestamp sent with the reply.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;

/**
 * Reply payload of getGroupInfo, read from MessangerOutput.data.
 */
public class GetGroupInfoOutput2 {
    public GroupInfoObject group;
    public ChatObject chat;
    public long timestamp;
}
