/*
 * Builds a fixed row that offers to share a post to the story. The current user's round avatar
 * sits on the right, with a two-line blue title to its left. Both are filled once, from the
 * constructor.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppPreferences;

import localization.StringResources;

import org.jallavan.messenger.voip.ui.UserConfig;

public class ShareToStoryView extends FrameLayout {

    private TextView titleView;
    private ProfileInfoHolder profileInfo = new ProfileInfoHolder();
    int accountId = UserConfig.selectedAccount;
    public AvatarImageView avatarView;

    public ShareToStoryView(Context context) {
        super(context);
        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(27));
        addView(avatarView, LayoutHelper.createFrameWithMargins(49, 49, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 5, 8, 5));
        titleView = new TextView(context);
        titleView.setTypeface(ThemeUtils.getTitleTypeface());
        titleView.setTextColor(context.getResources().getColor(R.color.melvavio_blue));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // setLines fixes the height at two lines, so short titles keep the same row height and
        // longer ones end with an ellipsis.
        titleView.setLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, LayoutHelper.createFrameWithMargins(-1, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 6, 0, 70, 0));
        // Binding happens only here, so the title and avatar do not follow later changes to the
        // user.
        bindData();
    }

    private void bindData() {
        titleView.setText(StringResources.getString(R.string.melvavioSharePostToStory));
        // profileInfo is filled before setImage, which receives it along with the avatar
        // thumbnail. The user is read from AppPreferences for the account captured at
        // construction.
        profileInfo.setInfo(AppPreferences.getInstance(accountId).getUser());
        avatarView.setImage(AppPreferences.getInstance(accountId).getUser().avatar_thumbnail, "50_50", profileInfo);
    }
}
