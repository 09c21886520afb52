/*
 * Builds a fixed-height search row. setData picks the title, avatar and grey second line from a
 * user, from a chat, or from neither. highlight colours the first case-insensitive match of the
 * query in the title. onMeasure and onDraw reserve and paint a one-pixel divider when showDivider
 * is set. The children's margins are mirrored by StringResources.isRTL, which is read once in the
 * constructor, so a later direction change does not move them. showDivider is read at measure
 * time, so a change needs a new layout pass before the extra pixel appears.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import localization.StringResources;

/**
 * A 64dp search result row for a user or a chat: avatar, title with the searched text in blue,
 * and a grey second line (a given status, else the @username); a divider under it unless it is
 * the last row.
 */
public class ChatListItemView extends FrameLayout {

    /** Whether a divider is drawn under the row. */
    public boolean showDivider;

    private final AvatarImageView avatarView;
    /**
     * Passed to every setImage call and refreshed by setInfo at the end of setData, so one
     * instance serves every object this recycled row shows.
     */
    private final ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();
    private final TextView titleView;
    private final TextView statusView;

    public ChatListItemView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; clearing the flag is what lets the divider be
        // painted.
        setWillNotDraw(false);
        boolean rtl = StringResources.isRTL;
        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(23));
        // A 46dp avatar with 10dp margins fills 10..56dp on the leading side; a radius of 23 (half
        // of 46) makes it a circle.
        addView(avatarView, LayoutHelper.createFrame(46, 46, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 10, 0, 10, 0));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        // The 68dp leading inset clears the avatar (56dp) plus a 12dp gap; the far side keeps
        // 16dp.
        addView(titleView, LayoutHelper.createFrame(-1, -2, Gravity.TOP, rtl ? 16 : 68, 10, rtl ? 68 : 16, 0));

        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        statusView.setSingleLine(true);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        // Sits 35dp from the top, under the 10dp-high title start, with the same insets.
        addView(statusView, LayoutHelper.createFrame(-1, -2, Gravity.TOP, rtl ? 16 : 68, 35, rtl ? 68 : 16, 0));
    }

    /**
     * Shows a user, or else a chat. name and status replace the title and second line when given;
     * query is the searched text to highlight in the title. dialog, needCount and savedMessages
     * are accepted for the callers that pass them and change nothing here.
     */
    public void setData(Object dialog, UserObject2 user, ChatAbsObject chat, CharSequence name, CharSequence status, boolean needCount, boolean savedMessages, String query) {
        String title;
        String guid;
        String username = null;
        // When both a user and a chat are passed, the user wins and the chat is ignored.
        if (user != null) {
            title = user.getName();
            guid = user.user_guid;
            username = user.username;
            avatarView.setImage(user.avatar_thumbnail, "50_50", avatarDrawable);
        } else if (chat != null) {
            // Without a title, first and last name are joined and trimmed, so a missing part
            // leaves no stray space: first "A", last null gives "A " and then "A"; both null gives
            // "".
            title = chat.title != null ? chat.title : ((chat.first_name != null ? chat.first_name : "") + " " + (chat.last_name != null ? chat.last_name : "")).trim();
            guid = chat.object_guid;
            avatarView.setImage(chat.avatar_thumbnail, "50_50", avatarDrawable);
        } else {
            title = "";
            guid = null;
            avatarView.setImage(null, "50_50", avatarDrawable);
        }
        // Runs on all three branches, including the empty one with a null guid and "" title, so no
        // stale info from a previous bind remains.
        avatarDrawable.setInfo(guid, title);
        // name only overrides the shown text; the avatar info above still uses the object's own
        // title.
        titleView.setText(highlight(name != null ? name : title, query));
        // A non-null status wins even when empty: status "" with username "u" gives "", and the
        // line is hidden rather than showing "@u".
        CharSequence second = status != null ? status : (!TextUtils.isEmpty(username) ? "@" + username : "");
        statusView.setText(second);
        // The title keeps its fixed 10dp top when the status is gone; nothing re-centres it.
        statusView.setVisibility(TextUtils.isEmpty(second) ? GONE : VISIBLE);
    }

    private CharSequence highlight(CharSequence text, String query) {
        if (TextUtils.isEmpty(query) || text == null) {
            return text;
        }
        // Only the first match is coloured, and the span reuses query.length() as its length.
        int index = AndroidUtilities.indexOfIgnoreCase(text.toString(), query);
        if (index < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Example: text "Hello World", query "wor" gives index 6 and a blue span over 6..9, that
        // is "Wor".
        builder.setSpan(new ForegroundColorSpan(ThemeUtils.getColor("windowBackgroundWhiteBlueText4")), index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: the height is always 64dp, plus 1px that the
        // divider is drawn in.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line lies on the last pixel row, the one added in onMeasure, and starts 68dp in on
        // the avatar side so it runs under the text only; without a dividerPaint nothing is drawn.
        if (showDivider && ThemeUtils.dividerPaint != null) {
            int inset = AndroidUtilities.dp(68);
            boolean rtl = StringResources.isRTL;
            canvas.drawLine(rtl ? 0 : inset, getHeight() - 1, getWidth() - (rtl ? inset : 0), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
