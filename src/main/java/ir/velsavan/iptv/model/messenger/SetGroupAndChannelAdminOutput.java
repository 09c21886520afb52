/*
 * Holds the member's updated entry and a voice chat participant update object.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setGroupAdmin (also setChannelAdmin), read from MessangerOutput.data.
 */
public class SetGroupAndChannelAdminOutput {
    public InChatMember in_chat_member;
    public GroupCallModels.GroupVoiceChatParticipantUpdate group_voice_chat_participate_update;
}
