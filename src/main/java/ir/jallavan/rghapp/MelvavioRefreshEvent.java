/*
 * Builds a fixed-height row from a FrameLayout holding a thumbnail and two text lines, mirrored
 * for right-to-left text. bind stores the result and the layout flags and then requests a layout.
 * onMeasure reads mediaPresentation, needDivider and the top padding that bind set, and onDraw
 * draws the divider. A tap hands the row itself to the delegate.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.messenger.CheckBotQueryOutput;
import ir.velsavan.iptv.model.messenger.QueryResultObject;
import ir.velsavan.iptv.model.messenger.SendBotQueryOutput;
import localization.StringResources;

/**
 * One result of an inline bot query in the message box's suggestion list: its picture, title and
 * description (a square tile in media presentation); a tap hands the row to the delegate, which
 * sends getResult().
 */
public class MelvavioRefreshEvent extends FrameLayout {

    /** Told when the row is tapped. */
    public interface Delegate {
        void onResultClick(MelvavioRefreshEvent cell);
    }

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descriptionView;
    private QueryResultObject result;
    private boolean mediaPresentation;
    private boolean needDivider;
    private Delegate delegate;

    public MelvavioRefreshEvent(Context context) {
        super(context);
        boolean rtl = StringResources.isRTL;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 52 dp picture sits at the start side with 8 dp on either side, 68 dp in all. The
        // texts' 70 dp margin on that side starts them 2 dp past it.
        addView(imageView, LayoutHelper.createFrame(52, 52, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTypeface(ThemeUtils.getMediumTypeface());
        titleView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(-1, -2, Gravity.TOP, rtl ? 8 : 70, 10, rtl ? 70 : 8, 0));

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descriptionView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        // The description starts 32 dp from the top, under the 15 dp single-line title that starts
        // at 10 dp. It is cut to two lines, ending with an ellipsis.
        addView(descriptionView, LayoutHelper.createFrame(-1, -2, Gravity.TOP, rtl ? 8 : 70, 32, rtl ? 70 : 8, 0));

        // A tap with no delegate set does nothing.
        setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onResultClick(this);
            }
        });
    }

    public void setDelegate(Delegate value) {
        delegate = value;
    }

    /** The result shown. */
    public QueryResultObject getResult() {
        return result;
    }

    /**
     * Shows a result. mediaPresentation lays it out as a picture tile; divider draws a line
     * under the row; firstUnderSwitch leaves room under the switch-bot button above it.
     */
    public void bind(SendBotQueryOutput.PreviewType previewType, QueryResultObject value, CheckBotQueryOutput bot, boolean mediaPresentation, boolean divider, boolean firstUnderSwitch) {
        result = value;
        this.mediaPresentation = mediaPresentation;
        needDivider = divider;
        // FrameLayout skips onDraw while willNotDraw is set, so drawing is switched on only for
        // rows that show a divider.
        setWillNotDraw(!divider);
        // onMeasure adds the 4 dp top padding to the row's height, so the row grows instead of
        // squeezing its content.
        setPadding(0, firstUnderSwitch ? AndroidUtilities.dp(4) : 0, 0, 0);
        // A null result clears both texts.
        titleView.setText(value != null ? value.title : null);
        descriptionView.setText(value != null ? value.description : null);
        // In media presentation only the picture stays visible.
        titleView.setVisibility(mediaPresentation ? GONE : VISIBLE);
        descriptionView.setVisibility(mediaPresentation ? GONE : VISIBLE);
        if (value != null && !TextUtils.isEmpty(value.thumb_url)) {
            GlideImageHelper.loadImage(getContext(), imageView, value.thumb_url);
        } else {
            // Clearing the picture stops an image from an earlier bind from showing on a row that
            // has no thumbnail.
            imageView.setImageDrawable(null);
        }
        // The height depends on mediaPresentation, the divider and the padding, so a new layout
        // pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is 80 dp in media presentation and 72 dp otherwise, plus the top padding and
        // 1 pixel for the divider. Example: a list row with a divider under the switch button is
        // 72 dp + 4 dp + 1 px tall.
        int height = mediaPresentation ? AndroidUtilities.dp(80) : AndroidUtilities.dp(72);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height + getPaddingTop() + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (needDivider && ThemeUtils.dividerPaint != null) {
            // The line lies on the last pixel row, the extra pixel that onMeasure reserved.
            // Nothing is drawn while the shared paint is null.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
