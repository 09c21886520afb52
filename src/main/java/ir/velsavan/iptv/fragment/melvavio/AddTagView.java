/*
 * Builds a fixed-height row holding one full-size text label, coloured from the theme and aligned
 * to the reading direction. It has no click handling of its own; the screen attaches that.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The "add a person" row under the people tagged on a video; the screen opens the search when it
 * is tapped.
 */
public class AddTagView extends FrameLayout {

    public AddTagView(Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        textView.setText("+ افزودن فرد");
        // The label hugs the start side of the current locale (right under right-to-left text,
        // left otherwise) and is vertically centred in the row.
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, 16, 0, 16, 0));
        setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 56dp whatever the parent offers, while the width spec passes
        // through unchanged, so the row keeps one height in every list.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }
}
