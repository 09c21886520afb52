/*
 * A fixed 48dp frame holding a 24dp icon 20dp from the start and a single-line label that fills
 * the rest. setTextAndIcon fills both and hides the icon when given 0. All sides are chosen once
 * from StringResources.isRTL, so right-to-left text mirrors the layout.
 */
package cells;

import android.content.Context;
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
 * An action row of the lists: an icon on the avatar side and a label (for example "new group"
 * at the top of the contacts).
 */
public class TextIconCell extends FrameLayout {

    private final TextView textView;
    private final ImageView imageView;

    public TextIconCell(Context context) {
        super(context);
        boolean rtl = StringResources.isRTL;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(24, 24, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, rtl ? 0 : 20, 0, rtl ? 20 : 0, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The label's start margin is a fixed 72dp, so the label keeps the same place whether or
        // not the icon shows, lining up with rows that have one.
        addView(textView, LayoutHelper.createFrame(-1, -1, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 16 : 72, 0, rtl ? 72 : 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row takes the full parent width and a height of exactly 48dp, whatever the label
        // needs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    /** Shows the label and the drawable resource as icon (0 for none). */
    public void setTextAndIcon(String text, int resId) {
        textView.setText(text);
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        } else {
            // The icon is GONE rather than INVISIBLE; the label does not move either way, since
            // its margin is fixed.
            imageView.setVisibility(GONE);
        }
    }

    public TextView getTextView() {
        return textView;
    }
}
