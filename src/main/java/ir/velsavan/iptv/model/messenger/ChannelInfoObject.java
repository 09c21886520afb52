/*
 * Holds a channel's profile and formats its member count. Both getMemberCountString forms end in
 * formatCount, which builds the number text and fills it into a string resource; because
 * formatCount is package-private, other classes in this package can format counts the same way.
 */
package ir.velsavan.iptv.model.messenger;

import android.content.Context;

import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;

import java.util.Locale;

/**
 * Profile of a channel as the server sends it and the local database keeps it.
 */
public class ChannelInfoObject {
    public String channel_guid;
    public String channel_title;
    public AvatarFileInline avatar_thumbnail;
    public int count_members;
    public String description;
    public String username;
    public String share_url;
    public boolean is_deleted;
    public boolean is_verified;
    public long updated_time;
    public WarningObject warning_info;
    public boolean sign_messages;
    public ChannelTypeEnum channel_type;

    public enum ChannelTypeEnum {
        Public, Private
    }

    public String getMemberCountString(boolean shortForm) {
        return getMemberCountString(count_members, shortForm);
    }

    /**
     * "1,234 subscribers", or "1.2K subscribers" in the short form.
     */
    public static String getMemberCountString(int count, boolean shortForm) {
        return formatCount(R.string.ChannelSubscribersCount, count, shortForm);
    }

    static String formatCount(int resId, int count, boolean shortForm) {
        String number;
        // Short form: M from 1,000,000 and K from 1,000, with one decimal and a trailing ".0"
        // dropped, so 1,234 gives "1.2K" and 2,000,000 gives "2M".
        if (shortForm && count >= 1000000) {
            number = String.format(Locale.US, "%.1fM", count / 1000000f).replace(".0M", "M");
        } else if (shortForm && count >= 1000) {
            number = String.format(Locale.US, "%.1fK", count / 1000f).replace(".0K", "K");
        } else {
            // The long form groups digits, so 1234 gives "1,234"; Locale.US keeps the separators
            // fixed whatever the device language.
            number = String.format(Locale.US, "%,d", count);
        }
        Context context = ApplicationLoader.applicationContext;
        // Without an application context only the number is returned, without the subscribers
        // text.
        return context != null ? context.getString(resId, number) : number;
    }
}
