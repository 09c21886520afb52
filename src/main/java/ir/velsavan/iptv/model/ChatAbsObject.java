/*
 * Short summary of a chat partner, used wherever a name and avatar are shown. getTitle builds the
 * display name, and generate makes random instances. equals compares every non-transient field,
 * while hashCode uses only object_guid; the two agree because equal objects always share that
 * guid. The transient avatarUrl is left out of both serialisation and equals.
 */
package ir.velsavan.iptv.model;

import java.util.Objects;

import model.Utilities;

/**
 * The short description of a chat partner (user, group, channel, bot or service) that chat
 * rows, mentions and search results show: its name, avatar and badges.
 */
public class ChatAbsObject {
    public String object_guid;
    public ChatObject.ChatType type;
    public String title;
    public String first_name;
    public String last_name;
    public AvatarFileInline avatar_thumbnail;
    public boolean is_verified;
    public boolean is_deleted;
    /** Image shown in place of the avatar for mini-app locations; set on this device only. */
    public transient String avatarUrl;

    public ChatAbsObject() {
    }

    /**
     * Users are named by first and last name; other chats by their title. Never null.
     */
    public String getTitle() {
        // A User chat always builds a person's name; other chats build one only when title is null
        // and a name part exists. Example: a Group with title null and first_name " Ali " gives
        // "Ali".
        if (type == ChatObject.ChatType.User || (title == null && (first_name != null || last_name != null))) {
            String first = first_name != null ? first_name.trim() : "";
            String last = last_name != null ? last_name.trim() : "";
            String name = (first + " " + last).trim();
            // If both parts are blank, as for a User with empty names, the method falls through to
            // title, and then to an empty string.
            if (!name.isEmpty()) {
                return name;
            }
        }
        return title != null ? title : "";
    }

    /** Builds a random object, used to exercise ChatObject comparison and copying. */
    public static ChatAbsObject generate() {
        ChatAbsObject object = new ChatAbsObject();
        object.object_guid = Utilities.randomGuid();
        try {
            // If valueOf throws, for instance on a name that is not a ChatType constant, the type
            // falls back to User.
            object.type = ChatObject.ChatType.valueOf(Utilities.randomEnumName(ChatObject.ChatType.class));
        } catch (Exception e) {
            object.type = ChatObject.ChatType.User;
        }
        object.title = Utilities.randomText();
        object.first_name = Utilities.randomText();
        object.last_name = Utilities.randomText();
        object.is_verified = Utilities.randomBoolean();
        object.is_deleted = Utilities.randomBoolean();
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatAbsObject)) {
            return false;
        }
        ChatAbsObject other = (ChatAbsObject) o;
        return is_verified == other.is_verified
                && is_deleted == other.is_deleted
                && type == other.type
                && Objects.equals(object_guid, other.object_guid)
                && Objects.equals(title, other.title)
                && Objects.equals(first_name, other.first_name)
                && Objects.equals(last_name, other.last_name)
                && sameAvatar(avatar_thumbnail, other.avatar_thumbnail);
    }

    @Override
    public int hashCode() {
        return object_guid != null ? object_guid.hashCode() : 0;
    }

    private static boolean sameAvatar(FileInlineObject a, FileInlineObject b) {
        // Two null avatars count as equal; one null and one present do not.
        if (a == null || b == null) {
            return a == b;
        }
        // Compares only the file's identity (file_id, dc_id and access hash), so two copies of the
        // same file with different sizes or previews still match.
        return a.file_id == b.file_id && Objects.equals(a.dc_id, b.dc_id)
                && Objects.equals(a.access_hash_rec, b.access_hash_rec);
    }
}
