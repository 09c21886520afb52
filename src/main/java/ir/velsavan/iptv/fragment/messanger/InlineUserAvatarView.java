/*
 * Draws a tile that is always 100dp by 90dp, with a round 54dp avatar above a one-line, ellipsized
 * name. setUser fills it from a UserObject2 and loads that user's avatar thumbnail. setCount
 * clears the name and builds the avatar from a "+"-prefixed short number with a null image. Both
 * calls reuse one ProfileInfoHolder and one TextView, so each call overwrites what the previous
 * one set.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.TimeFormatter;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.messenger.UserObject2;

public class InlineUserAvatarView extends FrameLayout {

    private AvatarImageView avatarView;
    private ProfileInfoHolder avatarDrawable = new ProfileInfoHolder();
    private TextView titleView;
    /**
     * One-slot buffer passed to TimeFormatter.formatShortNumber and reused on every setCount call.
     */
    private int [] numberHolder = new int [1];

    public InlineUserAvatarView(Context context) {
        super(context);
        avatarView = new AvatarImageView(context);
        // The radius is half of the 54 frame size used below.
        avatarView.setRoundRadius(AndroidUtilities.dp(27));
        addView(avatarView, LayoutHelper.createFrame(54, 54, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 7, 0, 0));

        titleView = new TextView(context);
        titleView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        titleView.setTextSize(1, 12);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        titleView.setLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // A top margin of 64 places the name under the avatar, which starts 7 down and is 54 tall,
        // ending at 61.
        addView(titleView, LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.LEFT, 6, 64, 6, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Incoming specs are ignored, so the tile is measured at exactly 100dp by 90dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90), MeasureSpec.EXACTLY));
    }

    public void setCount(int count){
        // The name is cleared so a view that last showed a user keeps no leftover title.
        titleView.setText("");
        avatarDrawable.setInfo(0, "+" + TimeFormatter.formatShortNumber(count, numberHolder), "", false);
        avatarView.setImage((FileInlineObject) null, "50_50", avatarDrawable);
    }

    public void setUser(UserObject2 user) {
        titleView.setText(user.getName());
        avatarDrawable.setInfo(user);
        avatarView.setImage(user.avatar_thumbnail, "50_50", avatarDrawable);
    }
}
