/*
 * Builds a settings-style row with a single-line label, an optional grey value line beneath it and
 * a Switch2 toggle, with sides swapped for right-to-left layouts. bind sets the label and switch
 * state without animation, hides the value line and stretches the label to the full height. The
 * drawDivider flag set there drives both whether onDraw runs and one extra pixel of height in
 * onMeasure, so the row measures 48 dp, or 64 dp with the value line visible, plus that pixel.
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
import ir.jallavan.ui.Components.LayoutHelper;

import localization.StringResources;

public class TextSwitchCell extends FrameLayout {

    private TextView textView;
    private TextView valueTextView;
    private Switch2 checkBox;
    private boolean drawDivider;
    private boolean fixedHeight;

    public TextSwitchCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(ir.jallavan.rghapp.ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Leaves 17 dp on the start side and 64 dp on the end side so the label clears the switch;
        // RTL swaps the margins.
        addView(textView, LayoutHelper.createFrame(-1, -1, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, StringResources.isRTL ? 64 : 17, 0, StringResources.isRTL ? 17 : 64, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(ir.jallavan.rghapp.ThemeUtils.getColor("windowBackgroundWhiteGrayText2"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setPadding(0, 0, 0, 0);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Starts 35 dp down, below the label's line, and is only visible if shown elsewhere, since
        // bind hides it.
        addView(valueTextView, LayoutHelper.createFrame(-2, -2, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, StringResources.isRTL ? 64 : 17, 35, StringResources.isRTL ? 17 : 64, 0));

        checkBox = new Switch2(context);
        // The switch sits on the end side: right in LTR, left in RTL.
        addView(checkBox, LayoutHelper.createFrame(44, 40, (StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void bind(String value, boolean checked, boolean divider) {
        textView.setText(value);
        fixedHeight = false;
        // false sets the state without animating, so a reused row doesn't play a transition.
        checkBox.setChecked(checked, false);
        drawDivider = divider;
        valueTextView.setVisibility(GONE);

        // Resets the label to fill the cell's height with no top margin, so it is vertically
        // centered while the value line is hidden.
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        textView.setLayoutParams(layoutParams);
        // FrameLayout skips onDraw unless this flag is cleared, so the divider is only drawn when
        // requested.
        setWillNotDraw(!drawDivider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // Drawn on the bottom pixel row, which the extra pixel added in onMeasure reserves.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, ir.jallavan.rghapp.ThemeUtils.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With fixedHeight the height is left unspecified; otherwise it is exact, e.g. value
        // hidden and divider on gives dp(48) + 1.
        if (fixedHeight)
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        else
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp((valueTextView.getVisibility() == VISIBLE ? 64 : 48)) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked) {
        // Unlike bind, this animates the switch.
        checkBox.setChecked(checked, true);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // A disabled row dims all three children to half opacity.
        if (value) {
            textView.setAlpha(1.0f);
            valueTextView.setAlpha(1.0f);
            checkBox.setAlpha(1.0f);
        } else {
            checkBox.setAlpha(0.5f);
            textView.setAlpha(0.5f);
            valueTextView.setAlpha(0.5f);
        }
    }
}
