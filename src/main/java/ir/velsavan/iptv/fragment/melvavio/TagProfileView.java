/*
 * Lays out a fixed 56dp-high row of a circular avatar, a single-line username and a remove button,
 * mirroring every horizontal position when StringResources.isRTL is set. setProfile fills the
 * avatar and name. tagTarget and the remove button's click handler are left for the owning screen
 * to set, so the view itself never changes the tag.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.melvavioPostSlider.TagTarget;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import localization.StringResources;

/**
 * A page tagged on a video of a draft post: its picture and username, and a remove button (the
 * screen sets its click). tagTarget is the tag the row stands for.
 */
public class TagProfileView extends FrameLayout {

    /** The tag shown, for the screen's remove handler. */
    public TagTarget tagTarget;
    /** Removes the tag when tapped; the screen sets the listener. */
    public final ImageView removeButton;
    private final ImageView avatarView;
    private final TextView nameView;

    public TagProfileView(Context context) {
        super(context);
        // Read once here, so a later change to isRTL does not move views already built.
        boolean rtl = StringResources.isRTL;
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, LayoutHelper.createFrame(40, 40, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 68dp start margin clears the 40dp avatar with its 14dp margins on both sides (14
        // plus 40 plus 14). The 56dp end margin clears the 48dp remove button with 8dp to spare.
        // rtl swaps the two margins to follow the swapped sides.
        addView(nameView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, rtl ? 56 : 68, 0, rtl ? 68 : 56, 0));

        removeButton = new ImageView(context);
        removeButton.setScaleType(ImageView.ScaleType.CENTER);
        removeButton.setImageResource(R.drawable.close_white);
        removeButton.setColorFilter(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        addView(removeButton, LayoutHelper.createFrame(48, 48, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps whatever width the parent offers but always measures 56dp high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    /** Shows a tagged page (the screen keeps tagTarget in step with it). */
    public void setProfile(MelvavioProfileObject profile) {
        nameView.setText(profile != null ? profile.getUsername() : "");
        // Without a profile or thumbnail, the grey placeholder is set directly, replacing any
        // image left from an earlier bind.
        if (profile != null && profile.hasThumbnail()) {
            GlideImageHelper.loadCircleImageWithPlaceholder(getContext(), avatarView, profile.full_thumbnail_url, R.drawable.melvavio_grey_avatar_placeholder);
        } else {
            avatarView.setImageResource(R.drawable.melvavio_grey_avatar_placeholder);
        }
    }
}
