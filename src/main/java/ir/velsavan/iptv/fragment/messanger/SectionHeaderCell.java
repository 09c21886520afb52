/*
 * Wraps a single theme-styled TextView in a FrameLayout whose size onMeasure fixes. setText only
 * changes the text, and getTextView exposes the view so callers can style it further.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The title row between the sections of the chat search list ("People", "Recent", global
 * results, messages): one line of text on the start edge of a fixed 40dp row.
 */
public class SectionHeaderCell extends FrameLayout {
    private final TextView textView;

    public SectionHeaderCell(Context context) {
        super(context);
        // The same gravity places the text inside the view and the view inside the frame, on the
        // right for RTL locales and on the left otherwise.
        int gravity = (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(ThemeUtils.getMediumTypeface());
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        textView.setSingleLine(true);
        textView.setGravity(gravity);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, gravity, 16, 0, 16, 0));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the parent's size exactly, and height is forced to 40dp whatever the parent
        // allows.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), View.MeasureSpec.EXACTLY));
    }
}
