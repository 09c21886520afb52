/*
 * Draws a filled circle with up to two upper-case initials centred on it. The setters choose the
 * circle's colour from a fixed palette, using an id's hash or a colour number, and derive the
 * letters through initialsOf. Each setter then calls invalidateSelf so the host redraws. The many
 * set...Info methods only pull a guid and a title out of different records and pass them to
 * setInfo(String, String). draw scales the text to the drawable's bounds.
 */
package ir.jallavan.rghapp.components;

import ir.velsavan.iptv.model.messenger.UserObject2;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The avatar placeholder of a chat, user or profile: a circle in a colour picked from the
 * object's id, with the first letters of its name in white. Lists draw it until (or instead of)
 * a real picture.
 */
public class ProfileInfoHolder extends Drawable {

    /**
     * Eight circle colours; every index computed below is reduced modulo this length.
     */
    private static final int[] COLORS = {
            0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a, 0xffd4a13a
    };

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until a setter runs, and draw then paints only the circle.
     */
    private String initials = "";
    private boolean placeholderMode;

    public ProfileInfoHolder() {
        circlePaint.setColor(COLORS[0]);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Shows the object with this id and name: the same id always gets the same colour, and the
     * letters are the first of the first two words of the name.
     */
    public void setInfo(String id, String name) {
        // The remainder of the hash lies in -7..7, so its absolute value is always a valid index,
        // and a hash such as -13 picks index 5. A null id always picks the first colour.
        int index = id == null ? 0 : Math.abs(id.hashCode() % COLORS.length);
        circlePaint.setColor(COLORS[index]);
        initials = initialsOf(name);
        invalidateSelf();
    }

    /** Shows a user: coloured by the user's guid, lettered from the user's name. */
    public void setInfo(UserObject2 user) {
        // A null user gives a null id and name: the first colour, with no letters.
        setInfo(user != null ? user.user_guid : null, user != null ? user.getName() : null);
    }

    /**
     * Shows a colour number (any int, taken modulo the palette) and the letters of first and last
     * name; a first name that is a count ("+12") is shown whole, as overflow tiles need.
     */
    public void setInfo(int colorId, String firstName, String lastName, boolean isBroadcast) {
        // Negative colour numbers fold into the palette as well: -3 % 8 is -3, giving index 3.
        circlePaint.setColor(COLORS[Math.abs(colorId % COLORS.length)]);
        if (firstName != null && firstName.startsWith("+")) {
            // The count is shown unchanged, with no upper-casing or truncation to two characters.
            initials = firstName;
        } else {
            // Missing parts become empty and the join is trimmed. "blue" and null give "blue", so
            // the initials are "B".
            initials = initialsOf(((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim());
        }
        invalidateSelf();
    }

    /**
     * Active (the default) draws the circle in the object's colour; inactive draws it at half
     * strength, for an avatar that cannot be used now.
     */
    public void setActive(boolean active) {
        // Changes only the circle's alpha, and a later setAlpha call overrides it.
        circlePaint.setAlpha(active ? 255 : 128);
        invalidateSelf();
    }

    /** Same as {@link #setInfo(UserObject2)}: shows a user's colour and initials. */
    public void setUser(UserObject2 user) {
        setInfo(user);
    }

    /** Shows a chat (group, channel or private chat): coloured by its guid, lettered from its title. */
    public void setChat(ir.velsavan.iptv.model.ChatAbsObject chat) {
        setInfo(chat != null ? chat.object_guid : null, chat != null ? chat.getTitle() : null);
    }

    /**
     * In placeholder mode the circle is drawn without letters (a chat that has no name yet, such
     * as one being created or edited).
     */
    public void setPlaceholderMode(boolean value) {
        placeholderMode = value;
        invalidateSelf();
    }

    public String getInitials() {
        return initials;
    }

    /**
     * Takes the first code point of at most two whitespace-separated words and upper-cases them,
     * so "  blue  sky tree" gives "BS". Working in code points keeps a character outside the basic
     * plane, such as an emoji, whole.
     */
    static String initialsOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            // After the trim the split yields no empty leading word, but the check skips any empty
            // one all the same.
            if (!word.isEmpty()) {
                sb.appendCodePoint(word.codePointAt(0));
                if (sb.codePointCount(0, sb.length()) >= 2) {
                    break;
                }
            }
        }
        return sb.toString().toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the shorter side of the bounds, so non-square bounds still draw a
        // circle. Empty bounds draw nothing.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        if (!placeholderMode && !initials.isEmpty()) {
            // Letter size follows the radius: a radius of 50 px gives 40 px text.
            textPaint.setTextSize(radius * 0.8f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their mean from the centre
            // puts the text's visual middle on the circle's centre.
            float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Sets both paints, replacing any half-strength alpha set by setActive.
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle is filtered; the letters stay white.
        circlePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** A profile header draws the letters larger; kept as a flag for the size of the letters. */
    private boolean profile;
    /** Chat style (group, channel, bot, service) as against a person; the same colours are used. */
    private boolean chatStyle;

    public void setProfile(boolean value) {
        profile = value;
        invalidateSelf();
    }

    public void setChatStyle(boolean value) {
        chatStyle = value;
        invalidateSelf();
    }

    /** Shows a chat from its chat record (title through its summary object). */
    public void setChatInfo(ir.velsavan.iptv.model.ChatObject chat) {
        // Reads the chat record's guid and title and passes them to setInfo like the other record
        // setters.
        setInfo(chat != null ? chat.object_guid : null, chat != null ? chat.getTitle() : null);
    }

    public void setUserInfo(UserObject2 user) {
        setInfo(user);
    }

    public void setChannelInfo(ir.velsavan.iptv.model.messenger.ChannelInfoObject channel) {
        setInfo(channel != null ? channel.channel_guid : null, channel != null ? channel.channel_title : null);
    }

    public void setGroupInfo(ir.velsavan.iptv.model.messenger.GroupInfoObject group) {
        setInfo(group != null ? group.group_guid : null, group != null ? group.group_title : null);
    }

    public void setBotInfo(ir.velsavan.iptv.model.messenger.BotInfoObject bot) {
        setInfo(bot != null ? bot.bot_guid : null, bot != null ? bot.bot_title : null);
    }

    public void setServiceInfo(ir.velsavan.iptv.model.messenger.ServiceInfoObject service) {
        setInfo(service != null ? service.service_guid : null, service != null ? service.service_title : null);
    }
}
