/*
 * Builds a fixed-height row from three children in one frame: a label filling the frame, a value
 * pinned to the end side, and a 24dp icon at the start. The setters swap the texts, hide the value
 * when it is empty and, when an icon is given, push the label's start margin past it. The layout
 * direction is read once from StringResources.isRTL, so every side is mirrored for right-to-left
 * text.
 */
package cells;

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
 * A 50dp list row with one line of black text, used for plain tappable entries of settings lists.
 */
public class TextCell extends FrameLayout {

    private final TextView textView;
    /** The value at the row's far end (a count, "on"/"off"); hidden when empty. */
    private final TextView valueTextView;
    /** The icon at the row's start; hidden when none is set. */
    private final android.widget.ImageView iconView;

    public TextCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTypeface(ThemeUtils.getTypeface());
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(-1, -1, Gravity.TOP, 21, 0, 21, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteValueText"));
        valueTextView.setSingleLine(true);
        valueTextView.setGravity((StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        valueTextView.setVisibility(GONE);
        // The width wraps the value's text, so the value takes only the room it needs at the end
        // side, while the label's frame still spans the full width.
        addView(valueTextView, LayoutHelper.createFrame(-2, -1, (StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 21, 0, 21, 0));

        iconView = new android.widget.ImageView(context);
        iconView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        iconView.setVisibility(GONE);
        // It uses the same 21dp start inset as the label, so an icon occupies 21 to 45dp and the
        // label is moved to 66dp when the icon shows.
        addView(iconView, LayoutHelper.createFrame(24, 24, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Text at the start, value at the end, no icon. */
    public void setTextAndValue(String text, String value) {
        // Passing 0 hides any icon left from an earlier binding of a reused row.
        setTextAndValueAndIcon(text, value, 0);
    }

    /** Text, value and an icon before the text (0 for none). */
    public void setTextAndValueAndIcon(String text, String value, int iconRes) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(value == null || value.isEmpty() ? GONE : VISIBLE);
        // Margins are absolute left and right, so the start side is picked by hand: with an icon
        // in left-to-right text, left is 66dp and right 21dp; right-to-left swaps them.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
            params.leftMargin = AndroidUtilities.dp(StringResources.isRTL ? 21 : 66);
            params.rightMargin = AndroidUtilities.dp(StringResources.isRTL ? 66 : 21);
        } else {
            iconView.setVisibility(GONE);
            params.leftMargin = AndroidUtilities.dp(21);
            params.rightMargin = AndroidUtilities.dp(21);
        }
        // Reassigning the params makes the frame lay out the label again with the new margins.
        textView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the parent's full width and the height is always 50dp, whatever the
        // children ask for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}
