/*
 * A settings row that shows a title on the reading side and an optional value on the opposite
 * side. The two setters choose which of them is shown and whether there is a divider. setDivider
 * ties the divider flag to both the row's measured height and whether onDraw runs at all.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * A 48dp settings row: a title on the reading side and, optionally, the current value in blue on
 * the other side, with an optional divider line under it.
 */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private boolean needDivider;

    public TextSettingsCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The width is wrap-content (-2) and the height fills the row. The title is pinned to the
        // start side for the current text direction: right for RTL, left otherwise.
        addView(textView, LayoutHelper.createFrame(-2, -1, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The value is mirrored to the side opposite the title, so in RTL the title is on the
        // right and the value is on the left.
        valueTextView.setGravity((StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        // The value is hidden until setTextAndValue receives a non-null value.
        valueTextView.setVisibility(GONE);
        addView(valueTextView, LayoutHelper.createFrame(-2, -1, (StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 21, 0, 21, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 48dp plus one pixel when a divider is shown, so the line gets its own
        // pixel row under the content.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** A title with no value. */
    public void setText(String text, boolean divider) {
        textView.setText(text);
        // This hides a value left over from an earlier call, so a reused row shows only the title.
        valueTextView.setVisibility(GONE);
        setDivider(divider);
    }

    /** A title and its current value. */
    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // A null value hides the value view, while an empty string keeps it visible but blank.
        valueTextView.setVisibility(value != null ? VISIBLE : GONE);
        setDivider(divider);
    }

    private void setDivider(boolean divider) {
        needDivider = divider;
        // Without a divider, onDraw is skipped entirely. With one, drawing is turned on so the
        // line can be painted.
        setWillNotDraw(!divider);
        // This is needed because the divider flag changes the height that onMeasure reports.
        requestLayout();
    }

    /** The colour of the title. */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider && ThemeUtils.dividerPaint != null) {
            // Unlike TextButtonCell, the line runs from padding to padding rather than being inset
            // 20dp. The line is skipped while no shared divider paint exists.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
