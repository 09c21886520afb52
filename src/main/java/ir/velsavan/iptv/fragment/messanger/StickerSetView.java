/*
 * Lays out a title line and a smaller count line on the start side, leaving 56dp at the end for
 * the 48dp options button opposite them, and mirrors all of it for RTL. bind fills the texts from
 * a StickerSetObject and sets whether a 1px divider is drawn, and onMeasure adds that pixel to a
 * fixed 64dp height. setChecked swaps the background colour, and recycle drops the bound set.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.StickerSetObject;
import localization.StringResources;

/**
 * One sticker set in the sticker lists: its title, how many stickers it has, and an options
 * button at the end of the row. It shows itself highlighted while checked.
 */
public class StickerSetView extends FrameLayout implements CheckableView, Recyclable {

    private final TextView titleView;
    private final TextView countView;
    private final ImageView optionsButton;
    private StickerSetObject stickersSet;
    private boolean needDivider;

    /** @param option 1 shows the options button at the row's end, 0 hides it */
    public StickerSetView(Context context, int option) {
        super(context);
        boolean rtl = StringResources.isRTL;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        titleView.setSingleLine(true);
        titleView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        // The left and right margins swap with text direction, so the 56dp gap always sits on the
        // options-button side.
        addView(titleView, LayoutHelper.createFrame(-1, -2, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 56 : 21, 10, rtl ? 21 : 56, 0));

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        countView.setSingleLine(true);
        countView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        // Uses the same side margins as the title, 35dp from the top so it sits under the title.
        addView(countView, LayoutHelper.createFrame(-1, -2, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, rtl ? 56 : 21, 35, rtl ? 21 : 56, 0));

        optionsButton = new ImageView(context);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setImageResource(app.melvavio.main.R.drawable.ic_ab_other);
        optionsButton.setVisibility(option == 1 ? VISIBLE : GONE);
        addView(optionsButton, LayoutHelper.createFrame(48, 48, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        // Without this the FrameLayout would skip onDraw, and the divider would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 64dp, plus one pixel when the divider is on so the line gets its own
        // row; the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** The options button's click; the listener finds this row as the button's parent. */
    public void setOnOptionsClick(OnClickListener listener) {
        optionsButton.setOnClickListener(listener);
    }

    /** Shows the set; divider draws a line under the row. */
    public void bind(StickerSetObject set, boolean divider) {
        stickersSet = set;
        needDivider = divider;
        titleView.setText(set != null && set.title != null ? set.title : "");
        int count = set != null && set.stickers != null ? set.stickers.size() : 0;
        countView.setText(count + " استیکر");
        // A new layout pass is needed because the divider flag changes the measured height.
        requestLayout();
        invalidate();
    }

    public StickerSetObject getStickersSet() {
        return stickersSet;
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchecked rows get the plain window background back, so the checked colour never
        // lingers.
        setBackgroundColor(checked ? ThemeUtils.getColor("listSelector") : ThemeUtils.getColor("windowBackgroundWhite"));
    }

    @Override
    public void recycle() {
        // Only the reference is dropped; the texts keep showing until the next bind.
        stickersSet = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn in the last pixel row, the extra one onMeasure added.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
