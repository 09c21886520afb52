/*
 * Plain fields mirror a group's profile. The one method hands count formatting to
 * ChannelInfoObject.formatCount with the group-members string resource, so group and channel
 * member counts are written the same way.
 */
package ir.velsavan.iptv.model.messenger;

import app.melvavio.main.R;
import ir.velsavan.iptv.model.AvatarFileInline;

/**
 * Profile of a group as the server sends it and the local database keeps it.
 */
public class GroupInfoObject {
    public String group_guid;
    public String group_title;
    public AvatarFileInline avatar_thumbnail;
    public int count_members;
    public boolean is_deleted;
    public boolean is_verified;
    public long updated_time;
    public WarningObject warning_info;
    public int slow_mode;
    public String description;
    public ChatHistoryForNewMembers chat_history_for_new_members;
    public boolean event_messages;

    /**
     * Type of chat_history_for_new_members, which has no initializer and is null until set.
     */
    public enum ChatHistoryForNewMembers {
        Hidden, Visible
    }

    /**
     * "1,234 members", or "1.2K members" in the short form.
     */
    public String getMemberCountString(boolean shortForm) {
        // The shortForm flag is passed through unchanged and chooses between the full and the
        // abbreviated count.
        return ChannelInfoObject.formatCount(R.string.GroupMembersCount, count_members, shortForm);
    }
}
