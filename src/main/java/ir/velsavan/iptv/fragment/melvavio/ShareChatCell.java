/*
 * Builds a fixed 60dp-high row from an AvatarImageView, a single-line name and a non-interactive
 * CheckBox, then fills it from either a ChatListItem or a UserObject2. Both fill methods route the
 * avatar through one shared ProfileInfoHolder, which serves as the placeholder drawable while the
 * thumbnail loads. Both also finish by setting the check without animation, so a reused row shows
 * its new state immediately.
 */
package ir.velsavan.iptv.fragment.melvavio;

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
import ir.velsavan.iptv.model.messenger.UserObject2;
import model.ChatListItem;

/**
 * One chat or contact in the share sheet: avatar, name and a check mark that shows the post or
 * story was sent there.
 */
public class ShareChatCell extends FrameLayout {

    private final AvatarImageView avatarView;
    /**
     * Reused for every bind. setChatInfo or setUserInfo reloads it before it is handed to
     * setImage.
     */
    private final ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();
    private final TextView nameView;
    private final CheckBox checkBox;

    public ShareChatCell(Context context) {
        super(context);
        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(22));
        addView(avatarView, LayoutHelper.createFrame(44, 44, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The 72dp end margin clears the avatar (its 16dp margin plus 44dp width ends at 60dp)
        // with 12dp to spare. The 56dp start margin clears the checkbox (16 plus 32 is 48dp) with
        // 8dp to spare.
        addView(nameView, LayoutHelper.createFrame(-1, -1, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 56, 0, 72, 0));

        checkBox = new CheckBox(context);
        // Not clickable or focusable, so taps reach the row and the checkbox only mirrors
        // setChecked.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(60), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked);
        if (!animated) {
            // Skips the checkbox's transition so the mark appears in its final state at once.
            checkBox.jumpDrawablesToCurrentState();
        }
    }

    /** Shows a chat; title, when given, replaces the chat's own title. */
    public void setChat(ChatListItem item, boolean selected, CharSequence title) {
        // Every step tolerates a null item, a null chat or a missing abs_object. In those cases
        // the name is left empty and the avatar stays on its placeholder.
        String name = item != null && item.chat != null ? item.chat.getTitle() : null;
        avatarDrawable.setChatInfo(item != null ? item.chat : null);
        avatarView.setImage(item != null && item.chat != null && item.chat.abs_object != null ? item.chat.abs_object.avatar_thumbnail : null,
                "50_50", avatarDrawable);
        nameView.setText(title != null ? title : (name != null ? name : ""));
        setChecked(selected, false);
    }

    /** Shows a contact that has no chat yet. */
    public void setUser(UserObject2 user, boolean selected) {
        avatarDrawable.setUserInfo(user);
        avatarView.setImage(user != null ? user.avatar_thumbnail : null, "50_50", avatarDrawable);
        nameView.setText(user != null ? user.getFullName() : "");
        setChecked(selected, false);
    }
}
