/*
 * A section title for settings lists: a FrameLayout holding one single-line TextView. The cell is
 * forced to the parent's width and exactly 40dp height. The text's side comes once, at
 * construction, from StringResources.isRTL rather than from the view's layout direction, so a
 * language switch changes only cells created afterwards.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The title row of a section in settings lists: one line of blue medium text, aligned to the
 * reading direction of the app language.
 */
public class HeaderCell extends FrameLayout {

    private final TextView textView;

    public HeaderCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(ThemeUtils.getMediumTypeface());
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueHeader"));
        textView.setSingleLine(true);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // -1 for both sizes fills the frame. The 15dp top margin sets the text inside the 40dp
        // row, and the 21dp side margins inset it from both edges.
        addView(textView, LayoutHelper.createFrame(-1, -1, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 15, 21, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is made exact even when the parent passed AT_MOST or UNSPECIFIED, so the
        // header always spans the given size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}
