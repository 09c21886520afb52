/*
 * Builds a vertical block of an optional tinted icon above a title and a smaller gray subtitle,
 * all centered horizontally. The constructor creates and adds the three children once, in that
 * order, and setContent fills them afterwards.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

public class IconTitleSubtitleView extends LinearLayout {


    public Context context;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;

    public IconTitleSubtitleView(Context context, int gravity) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Only top padding is set here; the spacing at the sides and bottom comes from the
        // children's own padding and margins.
        setPadding(0, AndroidUtilities.dp(16), 0, 0);
        setGravity(gravity);

        iconView = new ImageView(this.context);
        // SRC_ATOP paints the icon's opaque pixels with the theme color, so any drawable passed to
        // setContent shows in that single color.
        iconView.setColorFilter(ThemeUtils.getColor("melvavioBlackColor"), PorterDuff.Mode.SRC_ATOP);
        addView(iconView, LayoutHelper.createLinear(88, 88, Gravity.CENTER_HORIZONTAL, 8, 8, 8, 20));

        titleView = new TextView(this.context);
        titleView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        titleView.setTypeface(ThemeUtils.getTypeface());
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(8), AndroidUtilities.dp(20), AndroidUtilities.dp(16));
        addView(titleView);

        subtitleView = new TextView(this.context);
        subtitleView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        subtitleView.setTypeface(ThemeUtils.getTypeface());
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subtitleView.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(8), AndroidUtilities.dp(20), AndroidUtilities.dp(16));
        addView(subtitleView);
    }

    /**
     * An iconResId of 0 means no icon: the view is set to GONE so it takes no space and the title
     * moves up. Any nonzero id makes it visible again, so the same view can switch between the two
     * layouts.
     */
    public void setContent(int iconResId, String title, String subtitle) {
        if (iconResId != 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(context.getResources().getDrawable(iconResId));
        } else {
            iconView.setVisibility(GONE);
        }
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
