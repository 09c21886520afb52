/*
 * Has two layouts: a plain 48dp title row set by setText, or a title with a grey description set
 * by setTextAndValue. setTextAndValue calls setText to reset the row and then adjusts it.
 * onMeasure chooses a fixed or a content-driven height by whether valueView is visible, so the
 * title's LayoutParams and valueView's visibility must always change together.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * A 48dp settings row for one choice of a one-of-many setting: a title and a radio mark, with an
 * optional divider under it. The list sets the mark; the row takes the tap.
 */
public class RadioCell extends FrameLayout {

    private final TextView textView;
    private final RadioButton radioButton;
    private final TextView valueView;
    private boolean needDivider;

    public RadioCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 60 on the trailing side leaves room for the 32-wide radio and its 18 margin.
        addView(textView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, StringResources.isRTL ? 60 : 21, 0, StringResources.isRTL ? 21 : 60, 0));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        valueView.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        valueView.setVisibility(GONE);
        addView(valueView, LayoutHelper.createFrame(-1, -2, Gravity.TOP, StringResources.isRTL ? 60 : 21, 34, StringResources.isRTL ? 21 : 60, 10));

        radioButton = new RadioButton(context);
        // The radio neither takes taps nor focus, so presses reach the row itself.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        addView(radioButton, LayoutHelper.createFrame(32, 32, (StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 18, 0, 18, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (valueView.getVisibility() == VISIBLE) {
            // With a description the row grows to fit it under the title.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // With a description the row is at least 64dp tall. No divider pixel is added here,
            // and setTextAndValue always passes false for the divider.
            setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), AndroidUtilities.dp(64)));
            return;
        }
        // Example: dp(48) plus one pixel when a divider is drawn under the row.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Sets the title, the mark and whether a divider is drawn under the row. */
    public void setText(String text, boolean checked, boolean divider) {
        textView.setText(text);
        valueView.setVisibility(GONE);
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        // Undoes what setTextAndValue sets, so a row reused as a plain row gets its full-height,
        // vertically centred title back.
        params.height = LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        textView.setLayoutParams(params);
        radioButton.setChecked(checked);
        // Skips the check animation, so a recycled row shows its state at once.
        radioButton.jumpDrawablesToCurrentState();
        needDivider = divider;
        // onDraw runs only when a divider is wanted.
        setWillNotDraw(!divider);
        requestLayout();
    }

    /** Sets the title, a grey description under it, and the mark (no divider). */
    public void setTextAndValue(String text, String value, boolean checked) {
        setText(text, checked, false);
        valueView.setText(value);
        // A null or empty value hides the description, and the row then lays out as a plain 48dp
        // row without a divider.
        valueView.setVisibility(value == null || value.isEmpty() ? GONE : VISIBLE);
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.height = valueView.getVisibility() == VISIBLE ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        // With a description the title wraps its text and sits 10dp from the top, above the
        // description placed at 34.
        params.topMargin = valueView.getVisibility() == VISIBLE ? AndroidUtilities.dp(10) : 0;
        textView.setLayoutParams(params);
    }

    /** Sets the mark; without animation it changes at once. */
    public void setChecked(boolean checked, boolean animated) {
        radioButton.setChecked(checked);
        if (!animated) {
            radioButton.jumpDrawablesToCurrentState();
        }
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider && ThemeUtils.dividerPaint != null) {
            // Spans the full width inside the padding. Unlike the other rows, there is no leading
            // inset.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
