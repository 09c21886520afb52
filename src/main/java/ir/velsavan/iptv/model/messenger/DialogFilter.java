/*
 * Holds one chat folder as received: server lists of guids and chat kinds, plus derived lookups.
 * makeFlagsFromEnums folds the kind lists into the flags bitmask and makeSetFromArrays folds the
 * guid lists into hash sets. Nothing else updates these derived fields, so both methods must run
 * again whenever the lists change.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A chat folder: chats listed by guid or by kind, minus excluded ones, with its own pinned chats.
 * The lists come from the server; flags and the guid sets are derived from them for fast
 * membership tests (see makeFlagsFromEnums and makeSetFromArrays).
 */
public class DialogFilter {
    /**
     * Each flag is its own bit, from 1 through 128, so kinds combine with OR and are tested with
     * AND.
     */
    public static final int FLAG_CONTACTS = 1;
    public static final int FLAG_NON_CONTACTS = 1 << 1;
    public static final int FLAG_GROUPS = 1 << 2;
    public static final int FLAG_CHANNELS = 1 << 3;
    public static final int FLAG_BOTS = 1 << 4;
    public static final int FLAG_EXCLUDE_MUTED = 1 << 5;
    public static final int FLAG_EXCLUDE_READ = 1 << 6;
    public static final int FLAG_EXCLUDE_ARCHIVED = 1 << 7;

    public String folder_id;
    public String name;
    public ArrayList<ObjectGuidType> include_objects;
    public ArrayList<ObjectGuidType> exclude_objects;
    public ArrayList<ObjectGuidType> pinned_objects;
    public ArrayList<EnumIncludeChatType> include_chat_types;
    public ArrayList<EnumExcludeChatType> exclude_chat_types;
    public int order;
    public String suggestion_folder_id;

    /**
     * Marked transient, so serializers that honour the modifier skip this field and the sets
     * below; they hold 0 and empty sets until the make methods run.
     */
    public transient int flags;
    public transient HashSet<String> includeGuids = new HashSet<>();
    public transient HashSet<String> excludeGuids = new HashSet<>();
    public transient HashSet<String> pinnedGuids = new HashSet<>();

    public enum EnumIncludeChatType {
        Contacts, NonContacts, Groups, Channels, Bots
    }

    public enum EnumExcludeChatType {
        Mute, Read, Archive
    }

    /**
     * Recomputes flags from include_chat_types and exclude_chat_types.
     */
    public void makeFlagsFromEnums() {
        int result = 0;
        if (include_chat_types != null) {
            // Null entries match no branch and are skipped, and a repeated entry just sets the
            // same bit again.
            for (EnumIncludeChatType type : include_chat_types) {
                if (type == EnumIncludeChatType.Contacts) {
                    result |= FLAG_CONTACTS;
                } else if (type == EnumIncludeChatType.NonContacts) {
                    result |= FLAG_NON_CONTACTS;
                } else if (type == EnumIncludeChatType.Groups) {
                    result |= FLAG_GROUPS;
                } else if (type == EnumIncludeChatType.Channels) {
                    result |= FLAG_CHANNELS;
                } else if (type == EnumIncludeChatType.Bots) {
                    result |= FLAG_BOTS;
                }
            }
        }
        if (exclude_chat_types != null) {
            for (EnumExcludeChatType type : exclude_chat_types) {
                if (type == EnumExcludeChatType.Mute) {
                    result |= FLAG_EXCLUDE_MUTED;
                } else if (type == EnumExcludeChatType.Read) {
                    result |= FLAG_EXCLUDE_READ;
                } else if (type == EnumExcludeChatType.Archive) {
                    result |= FLAG_EXCLUDE_ARCHIVED;
                }
            }
        }
        // Example: including Groups and Bots and excluding Mute gives 4 | 16 | 32 = 52.
        flags = result;
    }

    /**
     * Rebuilds the guid sets from include_objects, exclude_objects and pinned_objects.
     */
    public void makeSetFromArrays() {
        // Each call builds new sets instead of clearing the old ones, so a set obtained earlier
        // keeps its previous contents.
        includeGuids = toGuidSet(include_objects);
        excludeGuids = toGuidSet(exclude_objects);
        pinnedGuids = toGuidSet(pinned_objects);
    }

    private static HashSet<String> toGuidSet(ArrayList<ObjectGuidType> objects) {
        HashSet<String> set = new HashSet<>();
        if (objects != null) {
            for (ObjectGuidType object : objects) {
                // Null objects and null guids are dropped, a guid listed twice is kept once, and a
                // null list yields an empty set.
                if (object != null && object.object_guid != null) {
                    set.add(object.object_guid);
                }
            }
        }
        return set;
    }
}
