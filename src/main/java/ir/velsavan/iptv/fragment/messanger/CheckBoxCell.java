/*
 * Builds a settings row with a single-line title beside a CheckBox, swapping sides for
 * right-to-left, and draws its own divider. setTextAndCheck fills the row and decides both whether
 * onMeasure adds the divider pixel and whether onDraw runs at all. setChecked and isChecked pass
 * straight through to the box, and setEnabled dims both children.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * A 50dp settings row with a title and a check box, used for the on/off rights of admins. The
 * list flips the mark on a tap; a disabled row is drawn dimmed and ignores taps.
 */
public class CheckBoxCell extends FrameLayout {

    private final TextView textView;
    private final CheckBox checkBox;
    private boolean needDivider;

    public CheckBoxCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The title fills the row height, so its gravity centres it vertically; the 60dp on the
        // box side leaves room for the 32dp box and its 18dp margin.
        addView(textView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, StringResources.isRTL ? 60 : 21, 0, StringResources.isRTL ? 21 : 60, 0));

        checkBox = new CheckBox(context);
        // The box takes no clicks or focus, so a tap reaches the row and the list's handler
        // decides the new mark.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createFrame(32, 32, (StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 18, 0, 18, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is made exactly the parent's size; the height is 50dp, plus 1px for a divider
        // row.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Sets the title, the mark and whether a divider is drawn under the row. */
    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
        // Skips the check animation, so a recycled row shows its new mark at once instead of
        // animating from the previous row's state.
        checkBox.jumpDrawablesToCurrentState();
        needDivider = divider;
        // onDraw runs only for a divider row; requestLayout is needed because the height changes
        // by that one pixel.
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setChecked(boolean checked) {
        // Unlike setTextAndCheck, this does not jump the drawable, so the box animates to the new
        // mark.
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /** A disabled row is shown at half strength. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are faded; the row's own enabled state comes from super.
        textView.setAlpha(enabled ? 1f : 0.5f);
        checkBox.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider && ThemeUtils.dividerPaint != null) {
            // The divider spans the row between its paddings on the bottom pixel row, the extra
            // one added in onMeasure.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
