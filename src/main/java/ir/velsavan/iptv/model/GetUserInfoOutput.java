/*
 * Pure data: the user object, the chat object, a long timestamp, a count of shared groups and
 * three flags, all holding Java defaults (null, 0, false) until filled.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

/**
 * Reply of getUserInfo: the user, the private chat with them, and what this account may do with
 * them (call, video call) and has in common (groups, contact).
 */
public class GetUserInfoOutput {
    public UserObject2 user;
    public ChatObject chat;
    public long timestamp;
    public int count_common_groups;
    public boolean is_in_contact;
    public boolean can_receive_call;
    public boolean can_video_call;
}
