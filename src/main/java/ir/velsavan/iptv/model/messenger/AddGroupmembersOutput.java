/*
 * Carries the members the server added to a group, as InChatMember rows.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Reply payload of addGroupMembers, read from MessangerOutput.data.
 */
public class AddGroupmembersOutput {
    public ArrayList<InChatMember> added_in_chat_members;
}
