/*
 * Sends a group's new title, description, history visibility for new members, event message
 * setting and slow mode to editGroupInfo.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Request payload of editGroupInfo, sent inside a MessengerInput.
 */
public class EditGroupInfoInput2 {
    public String group_guid;
    public String title;
    public String description;
    public GroupInfoObject.ChatHistoryForNewMembers chat_history_for_new_members;
    public boolean event_messages;
    /** Seconds a member waits between two messages. */
    public int slow_mode;
    /** Names of the fields above that this request changes. */
    public ArrayList<String> updated_parameters;
}
