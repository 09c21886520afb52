/*
 * Builds a fixed-height row from a tinted icon, a single-line title and a grey value, each
 * positioned from StringResources.isRTL. setAction fills all three, hides the value or the icon
 * when absent, and records whether a divider is wanted. onMeasure adds one pixel for that divider
 * and onDraw paints it along the bottom.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * A 48dp list row that starts an action ("add admin", "add subscriber"): an icon, a blue title
 * and an optional value at the far end, with an optional divider under it.
 */
public class ActionCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final TextView valueView;
    private boolean needDivider;

    public ActionCell(Context context) {
        super(context);
        boolean rtl = StringResources.isRTL;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // MULTIPLY tints the icon's pixels with the theme blue; setTextColor replaces this filter.
        imageView.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"), PorterDuff.Mode.MULTIPLY));
        addView(imageView, LayoutHelper.createFrame(48, 48, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 72dp start margin leaves room for the 48dp icon and its 8dp margins (8 plus 48 plus
        // 8 is 64dp), with 8dp more. The 60dp end margin sits on the value's side.
        addView(textView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, rtl ? 60 : 72, 0, rtl ? 72 : 60, 0));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        valueView.setSingleLine(true);
        addView(valueView, LayoutHelper.createFrame(-2, -1, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
        valueView.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 48dp, plus one pixel when there is a divider. That extra pixel row at
        // getHeight() - 1 holds the line, so the line does not cut into the 48dp content.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Sets the title, the value at the end (null for none), the icon (0 for none) and the divider. */
    public void setAction(String text, String value, int icon, boolean divider) {
        textView.setText(text);
        valueView.setText(value);
        // A null value hides the view entirely, so no empty space is reserved at the end.
        valueView.setVisibility(value != null ? VISIBLE : GONE);
        if (icon != 0) {
            imageView.setImageResource(icon);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        needDivider = divider;
        // With no divider the view skips onDraw. requestLayout is needed because the measured
        // height changes by one pixel when the divider is turned on or off.
        setWillNotDraw(!divider);
        requestLayout();
    }

    /** The colour of the title and the icon. */
    public void setTextColor(int color) {
        textView.setTextColor(color);
        imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line starts 72dp from the left edge, where the LTR title begins, and runs to the
            // right edge.
            canvas.drawLine(AndroidUtilities.dp(72), getHeight() - 1, getWidth(), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
