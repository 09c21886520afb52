/*
 * One reusable suggestion row whose kind is chosen by whichever setter the adapter called last:
 * setUser, setText, setEmojiSuggestion or bind. Every setter writes both text views and decides
 * the avatar's visibility, so a recycled row carries no text over from its previous kind. setUser
 * and bind share one ProfileInfoHolder as the avatar fallback. The constructor applies the normal
 * colours through setIsDarkTheme(false), and they can be switched later.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.EmojiSuggestion;
import ir.velsavan.iptv.model.messenger.InChatMember;

/**
 * A 36dp row of the message box's suggestion list: a member to mention (avatar, name,
 * @username), a hashtag, an emoji for a ":keyword", or a bot command with its description.
 */
public class MentionItemView extends LinearLayout {

    private final AvatarImageView avatarView;
    /**
     * Shared by setUser and bind, and overwritten with the current member or bot before each
     * setImage call.
     */
    private final ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();
    private final TextView nameView;
    private final TextView usernameView;

    public MentionItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(14));
        // A round radius of half the 28 side makes the avatar a circle.
        addView(avatarView, LayoutHelper.createLinear(28, 28, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));

        usernameView = new TextView(context);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        usernameView.setSingleLine(true);
        usernameView.setEllipsize(TextUtils.TruncateAt.END);
        // The trailing margin of 8 lets a long username ellipsize before it reaches the row's
        // edge.
        addView(usernameView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 12, 0, 8, 0));
        // Called here so both text views have colours before any setter runs.
        setIsDarkTheme(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the width the parent offers but fixes the height at 36dp, whatever the content is.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    /** Light text on a dark list (for media pickers), else the normal colours. */
    public void setIsDarkTheme(boolean dark) {
        // The dark colours are fixed ARGB values rather than theme keys, so they do not follow
        // theme changes.
        nameView.setTextColor(dark ? 0xffffffff : ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        usernameView.setTextColor(dark ? 0xffbbbbbb : ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
    }

    /** A member to mention; with a null member the row is empty. */
    public void setUser(InChatMember member) {
        // Made visible first because setText or setEmojiSuggestion may have hidden the avatar
        // earlier on this recycled row.
        avatarView.setVisibility(VISIBLE);
        if (member == null) {
            nameView.setText("");
            usernameView.setText("");
            // For a null member the image is cleared with no fallback drawable.
            avatarView.setImage(null, "50_50", null);
            return;
        }
        avatarDrawable.setInfo(member.member_guid, member.getName());
        avatarView.setImage(member.avatar_thumbnail, "50_50", avatarDrawable);
        nameView.setText(member.getName());
        // Example: username "ali" shows "@ali", while a null or empty username leaves the second
        // view blank.
        usernameView.setText(!TextUtils.isEmpty(member.username) ? "@" + member.username : "");
    }

    /** A hashtag (or any plain suggestion text). */
    public void setText(String text) {
        avatarView.setVisibility(GONE);
        nameView.setText(text);
        usernameView.setText("");
    }

    /** An emoji and the keyword it stands for. */
    public void setEmojiSuggestion(EmojiSuggestion suggestion) {
        avatarView.setVisibility(GONE);
        nameView.setText(suggestion != null ? suggestion.emoji : "");
        // Example: a label "smile" shows ":smile". A null label leaves this view empty while the
        // emoji still shows.
        usernameView.setText(suggestion != null && suggestion.label != null ? ":" + suggestion.label : "");
    }

    /** A bot command ("/start") with its description; the bot's avatar when the bot is known. */
    public void bind(String command, String description, BotInfoObject bot) {
        if (bot != null) {
            avatarView.setVisibility(VISIBLE);
            avatarDrawable.setInfo(bot.bot_guid, bot.bot_title);
            avatarView.setImage(bot.avatar_thumbnail, "50_50", avatarDrawable);
        } else {
            // Without a bot the avatar is only hidden. Its previous image is not cleared.
            avatarView.setVisibility(GONE);
        }
        nameView.setText(command);
        usernameView.setText(description);
    }
}
