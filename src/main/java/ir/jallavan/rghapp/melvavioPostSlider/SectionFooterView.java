/*
 * Builds a one-child row: a TextView showing the localized search hint, styled with a rounded
 * GradientDrawable background, is added with fixed-height layout params and side margins. No click
 * listener is set in this class, so taps must be handled by whatever holds the row.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import localization.StringResources;

/**
 * The search row above an embedded post grid: a rounded grey field with the search hint; the
 * grid opens the search screen when it is tapped.
 */
public class SectionFooterView extends FrameLayout {

    public SectionFooterView(Context context) {
        super(context);
        TextView hint = new TextView(context);
        hint.setText(StringResources.getString(R.string.melvavioSearchHint));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hint.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        hint.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The 12dp side padding keeps the hint text off the rounded corners of the field.
        hint.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtilities.dp(8));
        background.setColor(0x11000000);
        hint.setBackground(background);
        // The field is 36dp tall. With the 8dp top and bottom margins, a parent that lets the row
        // wrap its content measures it at 52dp.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(36), Gravity.CENTER_VERTICAL);
        params.setMargins(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
        addView(hint, params);
    }
}
