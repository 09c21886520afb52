/*
 * Renders one SearchAdapter2.SearchResult as a fixed-height row. setData takes each shown value
 * from an explicit argument first and otherwise from the result, through titleOf and avatarOf,
 * which walk the result's fields in the same order and use the first one present. The drawDivider
 * flag set there affects both the measured height (one extra pixel) and onDraw, and setData ends
 * with requestLayout so the new height takes effect.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.FileInlineObject;
import localization.StringResources;

/**
 * One found chat, channel, group, bot or user in the chat search list: avatar, name with the
 * query highlighted, and a second line with the matched username (or the member count).
 */
public class ProfileSearchCell extends FrameLayout {
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView statusView;
    private boolean drawDivider;
    /**
     * Kept only so getResult can hand the bound result to a click handler.
     */
    private SearchAdapter2.SearchResult result;

    public ProfileSearchCell(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, and this lets the divider be drawn.
        setWillNotDraw(false);
        boolean rtl = StringResources.isRTL;
        int side = rtl ? Gravity.RIGHT : Gravity.LEFT;

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar sits 12 in from the leading edge and is 48 wide, so the texts start at 72 (12
        // + 48 + 12).
        addView(avatarView, LayoutHelper.createFrame(48, 48, side | Gravity.CENTER_VERTICAL, rtl ? 0 : 12, 0, rtl ? 12 : 0, 0));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTypeface(ThemeUtils.getMediumTypeface());
        nameView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(side);
        texts.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setTypeface(ThemeUtils.getTypeface());
        statusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        statusView.setSingleLine(true);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setGravity(side);
        texts.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The 72 leading margin equals the divider inset in onDraw, so the divider lines up under
        // the text and not the avatar.
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, side | Gravity.CENTER_VERTICAL, rtl ? 16 : 72, 0, rtl ? 72 : 16, 0));
    }

    /**
     * name, status and avatar override what the result gives; null takes them from the result.
     * username, when set, is the second line; otherwise needCount shows the member count of a
     * channel or group. The part of the name that matches query is coloured.
     */
    public void setData(SearchAdapter2.SearchResult result, CharSequence name, CharSequence status, FileInlineObject avatar, CharSequence username, boolean needCount, boolean drawDivider, String query) {
        this.result = result;
        this.drawDivider = drawDivider;

        // An explicit name wins even when it is an empty string.
        CharSequence title = name != null ? name : titleOf(result);
        if (title == null) {
            title = "";
        }
        if (!TextUtils.isEmpty(query)) {
            // Matches on the plain string, ignoring case, and only the first match is coloured.
            // For title "Alice Bob" and query "bob" the index is 6 and the span covers 6 to 9.
            int index = AndroidUtilities.indexOfIgnoreCase(title.toString(), query);
            if (index != -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                // Math.min keeps the span's end within the title's length.
                builder.setSpan(new ForegroundColorSpan(ThemeUtils.getColor("windowBackgroundWhiteBlueText4")), index, Math.min(title.length(), index + query.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title = builder;
            }
        }
        nameView.setText(title);

        // The username takes precedence over the status. An empty username still wins, and the
        // second line is then hidden.
        CharSequence second = username != null ? username : status;
        // The member count is used only when both explicit texts are null and needCount is set. A
        // channel is checked before a group.
        if (second == null && needCount && result != null) {
            if (result.channel != null) {
                second = result.channel.getMemberCountString(true);
            } else if (result.group != null) {
                second = result.group.getMemberCountString(true);
            }
        }
        statusView.setText(second);
        // The second line collapses when empty, so the centred text block then holds the name
        // alone.
        statusView.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);

        FileInlineObject picture = avatar != null ? avatar : avatarOf(result);
        File file = picture != null ? picture.getThumbnailFile() : null;
        // Only a thumbnail file already on disk is loaded. In every other case the placeholder is
        // shown.
        if (file != null && file.exists()) {
            GlideImageHelper.loadFileWithPlaceholder(getContext(), avatarView, file.getAbsolutePath(), R.drawable.placeholder_avatar_man);
        } else {
            avatarView.setImageResource(R.drawable.placeholder_avatar_man);
        }
        // Needed because drawDivider changes the height that onMeasure returns.
        requestLayout();
    }

    public SearchAdapter2.SearchResult getResult() {
        return result;
    }

    /** The title in the order SearchResult itself prefers: chat, search info, user, channel, group, bot. */
    private static String titleOf(SearchAdapter2.SearchResult result) {
        if (result == null) {
            return null;
        }
        // The chat title is used only when it is non-null. The search object's title, however, is
        // returned even when it is null.
        if (result.chatItem != null && result.chatItem.title != null) {
            return result.chatItem.title;
        }
        if (result.inSearchObject != null) {
            return result.inSearchObject.title;
        }
        if (result.user != null) {
            return result.user.getFullName();
        }
        if (result.channel != null) {
            return result.channel.channel_title;
        }
        if (result.group != null) {
            return result.group.group_title;
        }
        if (result.bot != null) {
            return result.bot.bot_title;
        }
        return null;
    }

    private static FileInlineObject avatarOf(SearchAdapter2.SearchResult result) {
        if (result == null) {
            return null;
        }
        // Uses the same order as titleOf. Each branch returns as soon as its object is present,
        // even if that object's thumbnail is null.
        if (result.chatItem != null && result.chatItem.chat != null && result.chatItem.chat.abs_object != null) {
            return result.chatItem.chat.abs_object.avatar_thumbnail;
        }
        if (result.inSearchObject != null) {
            return result.inSearchObject.avatar_thumbnail;
        }
        if (result.user != null) {
            return result.user.avatar_thumbnail;
        }
        if (result.channel != null) {
            return result.channel.avatar_thumbnail;
        }
        if (result.group != null) {
            return result.group.avatar_thumbnail;
        }
        if (result.bot != null) {
            return result.bot.avatar_thumbnail;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: dp(64) plus one pixel when the divider is drawn, so the line gets its own pixel
        // row below the content.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (drawDivider ? 1 : 0), View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider && ThemeUtils.dividerPaint != null) {
            int inset = AndroidUtilities.dp(72);
            // The last pixel row, which is the one onMeasure added for the divider.
            float y = getMeasuredHeight() - 1;
            // Under RTL the avatar is on the right, so the line runs from the left edge to the
            // width minus the inset.
            if (StringResources.isRTL) {
                canvas.drawLine(0, y, getMeasuredWidth() - inset, y, ThemeUtils.dividerPaint);
            } else {
                canvas.drawLine(inset, y, getMeasuredWidth(), y, ThemeUtils.dividerPaint);
            }
        }
    }
}
