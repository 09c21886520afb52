/*
 * A fixed-height, single-line text row for settings lists with an optional divider under it.
 * setText changes both the text and the row's height, and onDraw paints the divider.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * A tappable one-line text row of the settings lists (an invite link, "delete channel"),
 * optionally with a divider under it.
 */
public class TextButtonCell extends FrameLayout {

    private final TextView textView;
    private boolean needDivider;

    public TextButtonCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The text fills the whole cell, inset 21dp on both sides, so its gravity sets where the
        // text sits within that area.
        addView(textView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, 21, 0, 21, 0));
        // A FrameLayout skips onDraw by default, so this is needed for the divider line to be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken exactly from the parent, and the height is fixed at 48dp plus one
        // pixel for the divider. For example, at a density of 2 the height is 96px without a
        // divider and 97px with one.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Shows the text; divider draws a line under the row. */
    public void setText(String text, boolean divider) {
        textView.setText(text);
        needDivider = divider;
        // The height depends on needDivider, so the cell must be measured again as well as
        // redrawn.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line is drawn in the last pixel row, which is the extra pixel added in
            // onMeasure, and is inset 20dp from each edge.
            canvas.drawLine(AndroidUtilities.dp(20), getHeight() - 1, getWidth() - AndroidUtilities.dp(20), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
