/*
 * Lays out a bold title that stretches across the row and a grey count text at its end, with 16dp
 * side padding and a 48dp minimum height. setData fills both texts and accepts a styled count.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * The header row of a post's likers list: a title and the post's like count.
 */
public class LikeCountView extends LinearLayout {

    private final TextView titleView;
    private final TextView countView;

    public LikeCountView(Context context, boolean showDivider) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ir.jallavan.messenger.AndroidUtilities.dp(16), 0, ir.jallavan.messenger.AndroidUtilities.dp(16), 0);
        setMinimumHeight(ir.jallavan.messenger.AndroidUtilities.dp(48));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTypeface(ThemeUtils.getBoldTypeface());
        titleView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        // Zero width with weight 1 gives the title all the space the count leaves, which pushes
        // the count to the end edge.
        addView(titleView, new LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f));
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        countView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        addView(countView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        // Only the divider form gets the white background and a themed divider drawable set to
        // show after the last child. Without the flag the row has no background of its own and no
        // divider.
        if (showDivider) {
            setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
            setDividerDrawable(new android.graphics.drawable.ColorDrawable(ThemeUtils.getColor("divider")));
            setShowDividers(SHOW_DIVIDER_END);
        }
    }

    /** The title and the like count text (which may be null before the post is loaded). */
    public void setData(String title, SpannableString count) {
        titleView.setText(title);
        // A null count clears any earlier count text instead of leaving a stale value on a reused
        // row.
        countView.setText(count != null ? count : "");
    }
}
