/*
 * Lays out a two-line row in a frame: the first line and the grey second line share start and end
 * margins, and an optional icon sits before both. In single-line mode the row is a fixed 64dp.
 * setMultiline lets the first line wrap; onMeasure then pushes the second line down by the extra
 * lines and lets the row grow. setTextAndValueAndIcon moves the margins so the texts clear the
 * icon.
 */
package cells;

import android.content.Context;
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
 * A profile info row: the value itself (a phone number, a username, a link) on the first line
 * and what it is ("mobile number") under it in grey, with an optional icon at the start.
 */
public class TextDetailCell extends FrameLayout {

    private final TextView textView;
    /** The grey second line; public because screens set its text direction. */
    public final TextView valueTextView;
    private final ImageView iconView;
    /**
     * Set by setMultiline; it decides which branch onMeasure takes.
     */
    private boolean multiline;

    public TextDetailCell(Context context) {
        super(context);
        boolean rtl = StringResources.isRTL;
        int gravity = (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setGravity(gravity);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, LayoutHelper.createFrame(-2, -2, gravity, 21, 10, 21, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText2"));
        valueTextView.setGravity(gravity);
        valueTextView.setSingleLine(true);
        addView(valueTextView, LayoutHelper.createFrame(-2, -2, gravity, 21, 35, 21, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setVisibility(GONE);
        addView(iconView, LayoutHelper.createFrame(24, 24, gravity, 21, 20, 21, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams valueParams = (LayoutParams) valueTextView.getLayoutParams();
        if (multiline) {
            int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            // An unspecified height lets the frame grow to fit a wrapped first line.
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            super.onMeasure(widthSpec, heightSpec);
            // The second line starts 35dp down plus one line height per extra line. For example,
            // three lines of 19px at density 1 give 35 + 2 × 19 = 73px, and one line gives 35px.
            int top = AndroidUtilities.dp(35) + Math.max(0, textView.getLineCount() - 1) * textView.getLineHeight();
            // The line count is known only after the first measure, so a second pass runs only
            // when the margin actually changed.
            if (valueParams.topMargin != top) {
                valueParams.topMargin = top;
                super.onMeasure(widthSpec, heightSpec);
            }
        } else {
            // Resets a margin that a multiline pass may have raised, since a reused row can switch
            // modes.
            valueParams.topMargin = AndroidUtilities.dp(35);
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
        }
    }

    /** Lets the first line wrap (and the row grow) instead of ending in "...". */
    public void setMultiline(boolean value) {
        multiline = value;
        textView.setSingleLine(!value);
        textView.setEllipsize(value ? null : TextUtils.TruncateAt.END);
        // The line mode changes the height rule, so a new measure is required.
        requestLayout();
    }

    public void setTextAndValue(String text, String value) {
        setTextAndValueAndIcon(text, value, 0, 0);
    }

    /**
     * The value, what it is, and an icon at the start (0 for none). extraPadding is extra start
     * space in dp before the icon (rows further down a section indent less).
     */
    public void setTextAndValueAndIcon(String text, String value, int iconRes, int extraPadding) {
        textView.setText(text);
        valueTextView.setText(value);
        boolean rtl = StringResources.isRTL;
        // With an icon the texts start at 66dp, leaving room for the 24dp icon; without one they
        // start at 21dp.
        int start = iconRes != 0 ? 66 : 21;
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
            LayoutParams iconParams = (LayoutParams) iconView.getLayoutParams();
            // extraPadding moves only the icon. For example, 4 in left-to-right text puts the icon
            // at left 25dp while the texts stay at 66dp.
            iconParams.leftMargin = AndroidUtilities.dp(rtl ? 0 : 21 + extraPadding);
            iconParams.rightMargin = AndroidUtilities.dp(rtl ? 21 + extraPadding : 0);
            iconView.setLayoutParams(iconParams);
        } else {
            iconView.setVisibility(GONE);
        }
        // Both lines get the same margins so they stay aligned; in right-to-left text the start
        // becomes the right margin.
        for (TextView view : new TextView[]{textView, valueTextView}) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.leftMargin = AndroidUtilities.dp(rtl ? 21 : start);
            params.rightMargin = AndroidUtilities.dp(rtl ? start : 21);
            view.setLayoutParams(params);
        }
    }
}
