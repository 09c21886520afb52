/*
 * A frame around one wrapping grey text view. It takes the list's full width but lets its height
 * follow the text, with 10dp above and 17dp below. Setting empty or null text hides the view, so
 * the frame has no visible child to size it by.
 */
package cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The grey explanation text under a settings section (what an option does); it wraps to as many
 * lines as the text needs.
 */
public class TextInfoPrivacyCell extends FrameLayout {

    private final TextView textView;

    public TextInfoPrivacyCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(ThemeUtils.getTypeface());
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText4"));
        textView.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        textView.setPadding(0, dp(10), 0, dp(17));
        // The width fills the frame and the height wraps, so long text breaks into more lines and
        // the row grows.
        addView(textView, LayoutHelper.createFrame(-1, -2, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 0, 21, 0));
    }

    /** A list row: as wide as the list, whatever the width of its text. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec passes through untouched, so the frame still sizes itself to the wrapped
        // text.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    private static int dp(float value) {
        return ir.jallavan.messenger.AndroidUtilities.dp(value);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    /** The colour of the text. */
    public void setTextColor(int color) {
        // Goes through getTextView, the same view that the setters use.
        getTextView().setTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }
}
