/*
 * Reply of an avatar upload; object_type gives the kind of chat, matching one of user, channel or
 * group, and chat_update and message_update carry the resulting changes to the chat and its
 * messages.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.UserObject2;

/**
 * Reply of uploadAvatar: the user, group or channel with its new avatar.
 */
public class UploadAvatarOutput {
    public ChatObject.ChatType object_type;
    public UserObject2 user;
    public ChannelInfoObject channel;
    public GroupInfoObject group;
    public ChatUpdateObject chat_update;
    public MessageUpdateObject message_update;
}
