/*
 * Builds one fixed-height member row and fills it from an InChatMember through bind, or through
 * bindAdmin, which calls bind and then adds a side status. The member is written to three places:
 * currentMember, the row's tag and the options button's tag. recycle clears all three together, so
 * getMember and click handlers always read the same member. Whether the options button shows
 * depends on two things: allowActions, fixed in the constructor, and each setActions call. The
 * admin label is separate and is set only through setIsAdmin.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;
import io.reactivex.disposables.Disposable;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.messenger.InChatMember;
import localization.StringResources;

/**
 * A row of the group and channel member lists: avatar, name, a grey line (role or who promoted
 * the admin), an optional status at the far end and an optional options button. The member is
 * kept on the row and on the button under R.id.viewTag2, so click handlers can read it back.
 */
public class MemberCell extends FrameLayout {

    /** Work started for this row (a lookup of the promoter's name); disposed when the row is reused. */
    public Disposable disposable;

    private final AvatarImageView avatarImageView;
    private final ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final TextView sideTextView;
    private final ImageView optionsButton;
    private final TextView adminBadge;
    /**
     * Fixed for the life of the row, and setActions cannot override it, so a list built without
     * actions never shows the button even when a listener is passed.
     */
    private final boolean allowActions;
    private final boolean showSideStatus;
    /**
     * Written only by bind and recycle, so it always matches the R.id.viewTag2 tags set alongside
     * it.
     */
    private InChatMember currentMember;

    /**
     * @param padding        extra start padding of the avatar in dp
     * @param allowActions   whether rows of this list may show the options button
     * @param showSideStatus whether the status given to bindAdmin is shown at the row's end
     */
    public MemberCell(Context context, int padding, boolean allowActions, boolean showSideStatus) {
        super(context);
        this.allowActions = allowActions;
        this.showSideStatus = showSideStatus;
        boolean rtl = StringResources.isRTL;
        // Start margin of both text lines. The avatar begins at 7 + padding and is 46 wide, so
        // with padding 0 it ends at 53 and the text starts at 68, leaving a 15 gap. With padding
        // 10 the avatar moves to 17 and the text to 78.
        int start = 68 + padding;

        avatarImageView = new AvatarImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(23));
        // The start and end margins swap under RTL, so the avatar's gap always sits on the leading
        // edge.
        addView(avatarImageView, LayoutHelper.createFrame(46, 46, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 0 : 7 + padding, 6, rtl ? 7 + padding : 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        // The 96 kept on the trailing side leaves room at the far end, where the 48-wide options
        // button and the side status are placed.
        addView(nameTextView, LayoutHelper.createFrame(-1, 22, Gravity.TOP, rtl ? 96 : start, 10, rtl ? start : 96, 0));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        statusTextView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        // The name is placed at top 10 and is 22 high, so this status line at top 32 sits directly
        // under it.
        addView(statusTextView, LayoutHelper.createFrame(-1, 20, Gravity.TOP, rtl ? 96 : start, 32, rtl ? start : 96, 0));

        sideTextView = new TextView(context);
        sideTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sideTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        sideTextView.setSingleLine(true);
        sideTextView.setVisibility(GONE);
        // Sits on the trailing edge, opposite the avatar, and is centred vertically. It stays
        // hidden until bindAdmin shows it.
        addView(sideTextView, LayoutHelper.createFrame(-2, -2, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));

        adminBadge = new TextView(context);
        adminBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        adminBadge.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        adminBadge.setText("مدیر");
        adminBadge.setVisibility(GONE);
        // Top-aligned 56 in from the trailing edge, which keeps it beside the 48-wide options
        // button rather than under it.
        addView(adminBadge, LayoutHelper.createFrame(-2, -2, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 56, 12, 56, 0));

        optionsButton = new ImageView(context);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setImageResource(R.drawable.ic_ab_other);
        optionsButton.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("windowBackgroundWhiteGrayText"), PorterDuff.Mode.MULTIPLY));
        optionsButton.setVisibility(GONE);
        // As tall as the whole 58dp row, so the whole trailing strip is the tap target.
        addView(optionsButton, LayoutHelper.createFrame(48, 58, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the requested height and forces exactly 58dp, and takes the full offered width.
        // Long names and statuses therefore ellipsize instead of making one row taller than the
        // others.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }

    /**
     * Shows a member. A null name is taken from the member; a null status shows the member's
     * role in the chat (creator or admin), or nothing for an ordinary member.
     */
    public void bind(InChatMember member, CharSequence name, CharSequence status) {
        currentMember = member;
        // Tagged on both the row and the button, so a listener on either view can read the member
        // back.
        setTag(R.id.viewTag2, member);
        optionsButton.setTag(R.id.viewTag2, member);
        // With a null member only the given texts are set. The avatar and the side status are not
        // touched on this path.
        if (member == null) {
            nameTextView.setText(name);
            statusTextView.setText(status);
            return;
        }
        // avatarDrawable is one object reused across binds. Its info is refreshed from the member
        // before it is handed to setImage with the thumbnail.
        avatarDrawable.setInfo(member.member_guid, member.getName());
        avatarImageView.setImage(member.avatar_thumbnail, "50_50", avatarDrawable);
        nameTextView.setText(name != null ? name : member.getName());
        // Only a null status is replaced by the role, and an empty string passed in stays empty.
        // For an Admin member, a null status shows the admin label while "" shows nothing.
        if (status == null) {
            if (member.join_type == InChatMember.JoinTypeEnum.Creator) {
                status = "سازنده";
            } else if (member.join_type == InChatMember.JoinTypeEnum.Admin) {
                status = "مدیر";
            } else {
                status = "";
            }
        }
        statusTextView.setText(status);
        // bind always hides the side status, so bindAdmin has to set it after calling bind, never
        // before.
        sideTextView.setVisibility(GONE);
    }

    /** The same as bind. */
    public void setData(InChatMember member, CharSequence name, CharSequence status) {
        bind(member, name, status);
    }

    /**
     * Shows an admin with a description under the name (who promoted them) and, in lists that
     * show one, a status at the row's end (an empty or null status shows nothing there).
     */
    public void bindAdmin(InChatMember member, CharSequence name, String description, String status) {
        // The description goes through bind as the status, so a null description falls back to the
        // member's role text.
        bind(member, name, description);
        // The status is shown only when both hold. In a list built with showSideStatus false, a
        // non-empty status is still hidden.
        if (showSideStatus && !TextUtils.isEmpty(status)) {
            sideTextView.setText(status);
            sideTextView.setVisibility(VISIBLE);
        } else {
            sideTextView.setVisibility(GONE);
        }
    }

    /**
     * Shows or hides the options button; its tap goes to the listener, which reads the member
     * from the button's R.id.viewTag2 tag. Lists made without actions never show it.
     */
    public void setActions(boolean show, OnClickListener listener) {
        // All three conditions must hold. For example, show true and allowActions true with a null
        // listener still leaves the button hidden and not clickable.
        boolean visible = show && allowActions && listener != null;
        optionsButton.setVisibility(visible ? VISIBLE : GONE);
        // The listener is cleared when the button is hidden, so a row reused for another member
        // keeps no handler from the previous bind.
        optionsButton.setOnClickListener(visible ? listener : null);
        optionsButton.setClickable(visible);
    }

    /** The same as setActions. */
    public void setAction(boolean show, OnClickListener listener) {
        setActions(show, listener);
    }

    /** Marks the member as an admin (or the creator) with a small label. */
    public void setIsAdmin(boolean isAdmin) {
        // bind never touches this label, so callers must set it again on every bind of a reused
        // row.
        adminBadge.setVisibility(isAdmin ? VISIBLE : GONE);
    }

    public InChatMember getMember() {
        return currentMember;
    }

    /** Called when the row leaves the screen: stops its pending work and forgets its member. */
    public void recycle() {
        // Disposed before the member is cleared, so the pending lookup no longer delivers into a
        // row that may soon show someone else.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        currentMember = null;
        setTag(R.id.viewTag2, null);
        optionsButton.setTag(R.id.viewTag2, null);
        // Only the avatar is cleared here. The name and status texts stay until the next bind.
        avatarImageView.setImageDrawable(null);
    }
}
