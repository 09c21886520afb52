/*
 * Holds a messenger user and derives display data from it: fillAttribute picks a title,
 * getFullName joins the names, the online helpers read online_time and fall back to last_online,
 * and getAbsObject turns the user into a chat summary. Call fillAttribute after loading or
 * changing the names, username or phone, because titleForUi is stored and not recomputed when
 * read. All times are Unix seconds and are compared with System.currentTimeMillis() / 1000.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.AvatarFileInline;

/**
 * A messenger user as the server sends it and the local database keeps it. titleForUi is derived
 * (see fillAttribute) and is what lists sort and group by.
 */
public class UserObject2 {
    public String user_guid;
    public String first_name;
    public String last_name;
    public String phone;
    public String username;
    public String bio;
    public AvatarFileInline avatar_thumbnail;
    /** Last time the user was seen online, in seconds. */
    public long last_online;
    public boolean is_deleted;
    public boolean is_verified;
    public boolean isContact;
    public boolean can_receive_call;
    public boolean can_video_call;
    public int count_common_groups;
    public WarningObject warning_info;
    public OnlineTimeObjet online_time;
    /**
     * Derived by fillAttribute and null until that method runs.
     */
    public String titleForUi;

    /**
     * Fills the derived fields after the stored ones are set: titleForUi is the full name, else
     * the username, else the phone number, else "".
     */
    public void fillAttribute() {
        String name = getFullName();
        // The username is used only when the full name is empty and the username is not blank, and
        // it is trimmed; for example, no names and username " x1 " give "x1".
        if (name.isEmpty() && username != null && !username.trim().isEmpty()) {
            name = username.trim();
        }
        // The phone is the last fallback and is taken even when blank after trimming; with
        // everything missing titleForUi becomes "", never null.
        if (name.isEmpty() && phone != null) {
            name = phone.trim();
        }
        titleForUi = name;
    }

    /** Whether the member is the signed-in user of the account. */
    public static boolean isUserSelf(int account, InChatMember member) {
        // A null member or member guid returns false without reading preferences.
        if (member == null || member.member_guid == null) {
            return false;
        }
        UserObject2 self = ir.velsavan.iptv.helper.AppPreferences.getInstance(account).getCurrentUser();
        return self != null && member.member_guid.equals(self.user_guid);
    }

    /**
     * Delegates to getFullName, so it never returns null.
     */
    public String getName() {
        return getFullName();
    }

    /**
     * First and last name joined by a space, without surrounding blanks; "" when both are empty.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        // Blank names are skipped so no stray space appears; for example, first " A " and last "B
        // " give "A B", and a blank first name with last "B" gives "B".
        if (first_name != null && !first_name.trim().isEmpty()) {
            builder.append(first_name.trim());
        }
        if (last_name != null && !last_name.trim().isEmpty()) {
            // The separating space is added only when a first name was already appended.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(last_name.trim());
        }
        return builder.toString();
    }

    /**
     * A last-seen time in seconds to sort contacts by, most recent first. An exact time is used
     * as it is; an approximate period is placed at its start (now, a week ago, a month ago), and
     * "long time ago" at bound. Without online_time the stored last_online is used.
     */
    public long getLastOnlineForSort(long bound) {
        // Current time in seconds, matching exact_time and last_online.
        long now = System.currentTimeMillis() / 1000;
        // An exact time wins and is returned unchanged, even if it is older than bound.
        if (online_time != null && online_time.type == OnlineTimeObjet.Type.Exact) {
            return online_time.exact_time;
        }
        if (online_time != null && online_time.type == OnlineTimeObjet.Type.Approximate
                && online_time.approximate_period != null) {
            switch (online_time.approximate_period) {
                case Recently:
                    return now;
                case LastWeek:
                    // Math.max keeps the result from falling below bound. With now =
                    // 1,000,000,000, LastWeek gives 999,395,200 and LastMonth gives 997,408,000,
                    // unless bound is later; both products fit in int.
                    return Math.max(bound, now - 7 * 24 * 60 * 60);
                case LastMonth:
                    return Math.max(bound, now - 30 * 24 * 60 * 60);
                default:
                    // LongTime lands exactly on bound, which is never above the LastMonth value,
                    // so it sorts after every period.
                    return bound;
            }
        }
        // Reached when there is no online_time, or when it is Approximate with a null period.
        return last_online;
    }

    /** The user as a chat summary (guid, type, names, avatar and verified mark). */
    public ir.velsavan.iptv.model.ChatAbsObject getAbsObject() {
        ir.velsavan.iptv.model.ChatAbsObject abs = new ir.velsavan.iptv.model.ChatAbsObject();
        abs.object_guid = user_guid;
        abs.type = ir.velsavan.iptv.model.ChatObject.ChatType.User;
        abs.first_name = first_name;
        abs.last_name = last_name;
        // title uses the trimmed full name, while first_name and last_name are copied as they are.
        abs.title = getFullName();
        abs.avatar_thumbnail = avatar_thumbnail;
        abs.is_verified = is_verified;
        abs.is_deleted = is_deleted;
        return abs;
    }

    /** Whether the user is in the signed-in user's contacts. */
    public boolean isContact() {
        return isContact;
    }

    /** Online now: an exact last-seen time within the last minute. */
    public boolean isOnline() {
        // An Approximate or missing online_time never counts as online, whatever last_online
        // holds.
        if (online_time == null || online_time.type != OnlineTimeObjet.Type.Exact) {
            return false;
        }
        // Online when fewer than 60 seconds have passed; a user seen at now - 59 is online, one
        // seen at now - 60 is not.
        return System.currentTimeMillis() / 1000 - online_time.exact_time < 60;
    }

    /** A short Persian last-seen line from online_time (or last_online). */
    public String getLastOnlineString() {
        // Being online takes precedence over any period or time.
        if (isOnline()) {
            return "آنلاین";
        }
        if (online_time != null && online_time.type == OnlineTimeObjet.Type.Approximate && online_time.approximate_period != null) {
            switch (online_time.approximate_period) {
                case Recently:
                    return "اخیراً آنلاین بوده";
                case LastWeek:
                    return "در هفته گذشته آنلاین بوده";
                case LastMonth:
                    return "در ماه گذشته آنلاین بوده";
                default:
                    return "مدت‌ها پیش آنلاین بوده";
            }
        }
        // Uses the exact time if present, else the stored last_online; an Approximate type with a
        // null period also ends up here.
        long seen = online_time != null && online_time.type == OnlineTimeObjet.Type.Exact ? online_time.exact_time : last_online;
        // Zero or negative means no known time and gets the long-ago line.
        if (seen <= 0) {
            return "مدت‌ها پیش آنلاین بوده";
        }
        // Whole minutes since seen, at least 1, so a very recent time shows 1 rather than 0; 3,700
        // seconds ago gives 61 minutes.
        long minutes = Math.max(1, (System.currentTimeMillis() / 1000 - seen) / 60);
        // Under 60 minutes the line shows minutes. Under 1,440 it shows whole hours, so 61 minutes
        // shows 1. Otherwise it shows whole days, so 3,000 minutes shows 2.
        if (minutes < 60) {
            return "آخرین بازدید " + minutes + " دقیقه پیش";
        } else if (minutes < 24 * 60) {
            return "آخرین بازدید " + (minutes / 60) + " ساعت پیش";
        }
        return "آخرین بازدید " + (minutes / (24 * 60)) + " روز پیش";
    }
}
