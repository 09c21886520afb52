/*
 * A FrameLayout holding one TextView whose size, colour and alignment are fixed at construction by
 * the emptyResult flag. Its height is forced in onMeasure: 48dp for a normal row, 80dp for the
 * empty-result row, and zero once setText has hidden it.
 */
package ir.velsavan.iptv.fragment.melvavio;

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
 * One line of text in a search list: the "search for …" row in blue, or (emptyResult) the
 * centred grey "nothing found for …" row. An empty text collapses the row.
 */
public class SearchTextCell extends FrameLayout {

    private final TextView textView;
    private final boolean emptyResult;

    public SearchTextCell(Context context, boolean emptyResult) {
        super(context);
        this.emptyResult = emptyResult;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, emptyResult ? 14 : 15);
        textView.setTextColor(ThemeUtils.getColor(emptyResult ? "windowBackgroundWhiteGrayText" : "windowBackgroundWhiteBlueText4"));
        int gravity = emptyResult ? Gravity.CENTER : (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        textView.setGravity(gravity);
        addView(textView, LayoutHelper.createFrame(-1, -2, Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
    }

    public void setText(String text) {
        textView.setText(text);
        // Null or empty text sets GONE, so the cell can stay in a list while taking no room.
        setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact height whatever the parent's spec is. The GONE check gives 0, so a
        // hidden cell measures empty even when its parent still asks it to measure.
        int height = getVisibility() == GONE ? 0 : AndroidUtilities.dp(emptyResult ? 80 : 48);
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
