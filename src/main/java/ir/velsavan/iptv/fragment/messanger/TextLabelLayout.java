/*
 * A full-width row of fixed height that shows one line of text. The constructor builds the single
 * label, styles it from the theme and aligns it to the reading direction with 13dp side margins;
 * setText only replaces its text.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

import localization.StringResources;

public class TextLabelLayout extends FrameLayout {
    private TextView label;

    public TextLabelLayout(Context context) {
        super(context);
        this.label = new TextView(getContext());
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 14dp.
        this.label.setTextSize(1, 14.0f);
        this.label.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        this.label.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        this.label.setGravity((StringResources.isRTL?Gravity.RIGHT:Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(this.label, LayoutHelper.createFrame(-1, -1, (StringResources.isRTL?Gravity.RIGHT:Gravity.LEFT) | Gravity.TOP, 13.0f, 0.0f, 13.0f, 0.0f));
    }

    public void setText(String text) {
        this.label.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's modes: the width becomes exactly the offered size and the height
        // exactly dp(40), so an AT_MOST 320px width yields 320px by dp(40).
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40.0f), View.MeasureSpec.EXACTLY));
    }
}
