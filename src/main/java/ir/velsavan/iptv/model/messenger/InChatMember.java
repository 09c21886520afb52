/*
 * A member entry with helpers that turn it into the other shapes screens take: a display name, a
 * lower-cased search key, a UserObject2 and a ChatAbsObject. Each conversion copies only the guid,
 * the names and the avatar (and the type for ChatAbsObject). The username, join_type, promotion
 * data and deletion flag are therefore left behind.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;

/**
 * One member of a group or channel as listed by the member, admin and mention pages.
 */
public class InChatMember {
    public String member_guid;
    public ChatObject.ChatType member_type;
    public String first_name;
    public String last_name;
    public JoinTypeEnum join_type;
    public String promoted_by_object_guid;
    public ChatAbsObject promoted_by_absObject;
    public AvatarFileInline avatar_thumbnail;
    /** The member's @username, or null. */
    public String username;
    /** True when the member's account was deleted. */
    public boolean is_deleted;

    /** First and last name joined by a space, without surrounding blanks. */
    public String getName() {
        // Null parts become empty strings before they are joined, so a first name "Sam" with a
        // null last name gives "Sam " and trim yields "Sam"; both null give "".
        String name = (first_name != null ? first_name : "") + " " + (last_name != null ? last_name : "");
        return name.trim();
    }

    /** The name in lower case, which local member searches compare with the lower-cased query. */
    public String getSearchAbleName() {
        // toLowerCase() uses the device's default locale, so a query must be lowered the same way
        // for matches to line up.
        return getName().toLowerCase();
    }

    /** The member as a user record (guid, names and avatar), for screens that take a user. */
    public UserObject2 toUserObject() {
        // Builds a new object on each call; fields of UserObject2 not set here keep their
        // defaults.
        UserObject2 user = new UserObject2();
        user.user_guid = member_guid;
        user.first_name = first_name;
        user.last_name = last_name;
        user.avatar_thumbnail = avatar_thumbnail;
        return user;
    }

    /** The member as a chat summary (guid, type, names and avatar). */
    public ChatAbsObject getAbsObject() {
        ChatAbsObject abs = new ChatAbsObject();
        abs.object_guid = member_guid;
        // Falls back to User when member_type is missing, so the summary always has a type.
        abs.type = member_type != null ? member_type : ChatObject.ChatType.User;
        abs.first_name = first_name;
        abs.last_name = last_name;
        abs.avatar_thumbnail = avatar_thumbnail;
        return abs;
    }

    public enum JoinTypeEnum {
        Creator, Admin, Member
    }
}
