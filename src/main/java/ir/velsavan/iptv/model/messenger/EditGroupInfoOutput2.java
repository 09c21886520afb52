/*
 * Returns the edited group's profile along with a message update and a chat update.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.MessageUpdateObject;

/**
 * Reply payload of editGroupInfo, read from MessangerOutput.data.
 */
public class EditGroupInfoOutput2 {
    public GroupInfoObject group;
    public MessageUpdateObject message_update;
    /** The group's chat row as it is after the edit, when it changed. */
    public ir.velsavan.iptv.model.ChatUpdateObject chat_update;
}
