/*
 * Builds a fixed 58dp row in a frame: a 46dp round avatar, a name line and a status line beside
 * it, and, when asked for, a check box at the end side. setData reads a guid, a title and an
 * avatar thumbnail from whichever of three model types it gets, feeds them to the avatar
 * placeholder and image, and fills the texts. The layout direction comes once from
 * StringResources.isRTL, and setChecked and setIsAdmin only touch views that the constructor made.
 */
package cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.UserObject2;
import localization.StringResources;

/**
 * A list row for one user or chat: round avatar, name and a grey status line, and optionally a
 * check box for pickers. It takes a user, a chat summary or a group/channel member.
 */
public class UserCell extends FrameLayout {

    private final AvatarImageView avatarImageView;
    /**
     * The placeholder drawn for the avatar; setData resets it with each object's guid and title.
     */
    private final ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();
    private final TextView nameTextView;
    private final TextView statusTextView;
    /**
     * Null unless the constructor got a non-zero checkBoxType; setChecked relies on that.
     */
    private CheckBox checkBox;
    private int avatarPadding;

    /**
     * @param padding     extra start padding of the avatar in dp
     * @param checkBoxType 0 for none, otherwise the row shows a check box
     * @param admin       unused style flag of admin lists
     * @param needDivider unused divider flag
     */
    public UserCell(Context context, int padding, int checkBoxType, boolean admin, boolean needDivider) {
        super(context);
        avatarPadding = padding;
        boolean rtl = StringResources.isRTL;
        avatarImageView = new AvatarImageView(context);
        // A radius of half the 46dp size makes the avatar a circle.
        avatarImageView.setRoundRadius(AndroidUtilities.dp(23));
        addView(avatarImageView, LayoutHelper.createFrame(46, 46, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 0 : 7 + padding, 6, rtl ? 7 + padding : 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        // The texts start 68dp plus padding from the start. The avatar spans 7 + padding to 53 +
        // padding, which leaves a 15dp gap; with padding 0 the name starts at 68dp.
        addView(nameTextView, LayoutHelper.createFrame(-1, 22, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 28 : 68 + padding, 10, rtl ? 68 + padding : 28, 0));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        statusTextView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        addView(statusTextView, LayoutHelper.createFrame(-1, 20, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 28 : 68 + padding, 32, rtl ? 68 + padding : 28, 0));

        if (checkBoxType != 0) {
            checkBox = new CheckBox(context);
            // The check box is not clickable or focusable, so taps and focus go to the row; the
            // box only shows state.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            // INVISIBLE keeps its space in the layout until the row is checked.
            checkBox.setVisibility(INVISIBLE);
            addView(checkBox, LayoutHelper.createFrame(32, 32, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 12, 0, 12, 0));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 58dp: 6dp above the 46dp avatar and 6dp below it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }

    /**
     * Shows a user (UserObject2), a chat summary (ChatAbsObject) or a member (InChatMember). A
     * null name or status is taken from the object: its name, and nothing for the status.
     */
    public void setData(Object object, CharSequence name, CharSequence status, int resId) {
        String guid = null;
        String title = null;
        AvatarFileInline avatar = null;
        // Any other object, null included, leaves the guid, title and avatar null, so the
        // placeholder is given nulls.
        if (object instanceof UserObject2) {
            UserObject2 user = (UserObject2) object;
            guid = user.user_guid;
            title = user.getName();
            avatar = user.avatar_thumbnail;
        } else if (object instanceof ChatAbsObject) {
            ChatAbsObject abs = (ChatAbsObject) object;
            guid = abs.object_guid;
            title = abs.getTitle();
            avatar = abs.avatar_thumbnail;
        } else if (object instanceof InChatMember) {
            InChatMember member = (InChatMember) object;
            guid = member.member_guid;
            title = member.getName();
            avatar = member.avatar_thumbnail;
        }
        avatarDrawable.setInfo(guid, title);
        // Member lists read the member back from this tag when a row is tapped.
        setTag(app.melvavio.main.R.id.viewTag2, object);
        avatarImageView.setImage(avatar, "50_50", avatarDrawable);
        nameTextView.setText(name != null ? name : title);
        statusTextView.setText(status != null ? status : "");
        // A null status hides the line, so the name stands alone.
        statusTextView.setVisibility(status != null ? VISIBLE : GONE);
    }

    /** Extra start padding of the avatar, in dp. */
    public void setAvatarPadding(int padding) {
        avatarPadding = padding;
        // Only the avatar moves; the name and status keep the margins worked out from the
        // constructor's padding.
        LayoutParams params = (LayoutParams) avatarImageView.getLayoutParams();
        boolean rtl = StringResources.isRTL;
        params.leftMargin = AndroidUtilities.dp(rtl ? 0 : 7 + padding);
        params.rightMargin = AndroidUtilities.dp(rtl ? 7 + padding : 0);
        requestLayout();
    }

    /** Marks the row as picked; only rows made with a check box show it. */
    public void setChecked(boolean checked, boolean animated) {
        if (checkBox == null) {
            return;
        }
        checkBox.setVisibility(checked ? VISIBLE : INVISIBLE);
        checkBox.setChecked(checked);
        if (!animated) {
            // Without animation, the box's drawable jumps straight to its new checked state.
            checkBox.jumpDrawablesToCurrentState();
        }
    }

    /**
     * The admin badge after the name: 0 none, 1 creator, 2 admin (the status line says which).
     */
    public void setIsAdmin(int value) {
        adminType = value;
        // Values 1 and 2 each write a fixed label into the status line and show it; any other
        // value leaves the status line as it was.
        if (value == 1) {
            statusTextView.setText("سازنده");
            statusTextView.setVisibility(VISIBLE);
        } else if (value == 2) {
            statusTextView.setText("مدیر");
            statusTextView.setVisibility(VISIBLE);
        }
    }

    private int adminType;
}
