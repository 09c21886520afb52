/*
 * Draws a badge body with a pointer triangle above it, showing a like count and a people count,
 * each with its own icon, and clears the account's notification counts when tapped. setTexts
 * builds a one-line text layout for each non-empty count, places the triangle and requests layout.
 * onMeasure sizes the view through getCalculatedWidth, which also sets the people icon's x
 * position. onDraw then paints the background, the triangle, and the icons and text shifted down
 * by topOffset, so it relies on a measure pass having set that position.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

import org.jallavan.messenger.voip.ui.UserConfig;

public class NotificationBadgeView extends View {

    /**
     * Read once when the view is created, so a click clears the counts of the account that was
     * selected at that time.
     */
    int accountId=UserConfig.selectedAccount;
    private Drawable backgroundDrawable, triangleDrawable, likeIconDrawable, peopleIconDrawable;
    private Rect backgroundRect,triangleRect,likeIconRect,peopleIconRect;
    private TextPaint textPaint;
    private int padding, spacing;
    private int iconSize, iconTop;
    private int topOffset;
    private int badgeWidth;
    private int height;
    public StaticLayout primaryLayout, secondaryLayout;

    public NotificationBadgeView(Context context){
        super(context);
        setWillNotDraw(false);

        triangleDrawable = context.getResources().getDrawable(R.drawable.melvavio_red_triangle).mutate();
        backgroundDrawable = context.getResources().getDrawable(R.drawable.melvavio_like_red_background).mutate();
        likeIconDrawable = context.getResources().getDrawable(R.drawable.melvavio_notification_like_icon).mutate();
        peopleIconDrawable = context.getResources().getDrawable(R.drawable.melvavio_notification_people_icon).mutate();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtilities.dp(11));
        textPaint.setTypeface(ThemeUtils.getBadgeTypeface());
        textPaint.setColor(Color.WHITE);

        topOffset = AndroidUtilities.dp(8);
        badgeWidth = AndroidUtilities.dp(12);

        backgroundRect = new Rect(0, topOffset, 0, 0);
        // The triangle runs from dp(2) down to dp(2) below topOffset, so its lower part overlaps
        // the top of the background, which starts at topOffset.
        triangleRect = new Rect(0, AndroidUtilities.dp(2), badgeWidth, topOffset + AndroidUtilities.dp(2));

        height = AndroidUtilities.dp(38);
        padding = AndroidUtilities.dp(12);
        spacing = AndroidUtilities.dp(4);

        iconSize = AndroidUtilities.dp(14);
        // Centers the icons in the badge body: at a density of 1 this is (38 - 14) / 2 = 12
        // pixels, measured after onDraw shifts the canvas by topOffset.
        iconTop = (height - iconSize) / 2;

        likeIconRect = new Rect(padding, iconTop, padding + iconSize, iconTop + iconSize);
        peopleIconRect = new Rect(padding, iconTop, padding + iconSize, iconTop + iconSize);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MelvavioDataManager.clearNotificationCounts(accountId);
            }
        });
    }

    /**
     * A null or empty count drops that section. offsetRight is the distance from the right edge
     * where the triangle should point. For example, with width 114, badge width 12 and offsetRight
     * 20, half the width is 57, so left = 114 - 20 - 6 = 88 and the triangle's center is 20 from
     * the right. With an offsetRight of 60, which is more than 57, the triangle is centered at
     * (114 - 12) / 2 = 51 instead.
     */
    public void setTexts(String newLikeCount, String newPeopleCount, int offsetRight){

        if (newLikeCount != null && !newLikeCount.isEmpty()) {
            int textWidth = (int) Math.ceil(textPaint.measureText(newLikeCount));
            // The layout width is the text width rounded up, so the count fits on one line and
            // getWidth returns exactly that width for sizing.
            primaryLayout = new StaticLayout(newLikeCount, textPaint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        } else {
            primaryLayout = null;
        }

        if (newPeopleCount != null && !newPeopleCount.isEmpty()) {
            int textWidth = (int) Math.ceil(textPaint.measureText(newPeopleCount));
            secondaryLayout = new StaticLayout(newPeopleCount, textPaint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        } else {
            secondaryLayout = null;
        }

        int calculatedWidth = getCalculatedWidth();
        int middleWidth = calculatedWidth / 2;

        if (middleWidth < offsetRight) triangleRect.left = (int) ((calculatedWidth - badgeWidth) / 2f);
        else triangleRect.left = (int) (calculatedWidth - offsetRight - badgeWidth / 2f);
        triangleRect.right = triangleRect.left + badgeWidth;

        requestLayout();
    }

    /**
     * Starts from a leading padding and adds, for each shown section, icon, spacing, text width
     * and trailing padding. At density 1 with text widths 20 and 10, the like section gives 12 +
     * 14 + 4 + 20 + 12 = 62. The gap brings this to 74, where the people icon starts, and the
     * total is 74 + 14 + 4 + 10 + 12 = 114. With only the people section, its icon starts at 12.
     * With neither section the result is 0, so the dp(10) floor applies.
     */
    public int getCalculatedWidth() {
        int calculatedWidth = padding;
        // gap between the two sections only exists when the first section is shown
        int gap = 0;
        int result = 0;

        if (primaryLayout != null) {
            calculatedWidth += iconSize + spacing + primaryLayout.getWidth() + padding;
            gap = AndroidUtilities.dp(12);
            result = calculatedWidth;
        }

        if (secondaryLayout != null) {
            calculatedWidth += gap;
            peopleIconRect.left = calculatedWidth;
            peopleIconRect.right = peopleIconRect.left + iconSize;
            calculatedWidth += iconSize + spacing + secondaryLayout.getWidth() + padding;
            result = calculatedWidth;
        }

        return Math.max(AndroidUtilities.dp(10), result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundDrawable.setBounds(backgroundRect);
        backgroundDrawable.draw(canvas);

        triangleDrawable.setBounds(triangleRect);
        triangleDrawable.draw(canvas);

        canvas.save();
        canvas.translate(0, topOffset);

        if (primaryLayout != null) {
            likeIconDrawable.setBounds(likeIconRect);
            likeIconDrawable.draw(canvas);

            canvas.save();
            canvas.translate(likeIconRect.right + spacing, iconTop + AndroidUtilities.dp(1));
            primaryLayout.draw(canvas);
            canvas.restore();
        }

        if (secondaryLayout != null) {
            peopleIconDrawable.setBounds(peopleIconRect);
            peopleIconDrawable.draw(canvas);

            canvas.save();
            canvas.translate(peopleIconRect.right + spacing, iconTop + AndroidUtilities.dp(1));
            secondaryLayout.draw(canvas);
            canvas.restore();
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced EXACTLY from the content, ignoring the parent's specs; the
        // height adds topOffset to leave room for the triangle above the body.
        backgroundRect.right = getCalculatedWidth();
        backgroundRect.bottom = height + topOffset;
        super.onMeasure(MeasureSpec.makeMeasureSpec(getCalculatedWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height + topOffset, MeasureSpec.EXACTLY));
    }
}
