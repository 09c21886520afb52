/*
 * Draws a single tag label that knows its own size: onMeasure fits the text, padding, the optional
 * remove mark and the triangle, and onDraw draws the rounded label, a triangle on its top or
 * bottom edge, the text and, when expanded, an X. The parent sets the direction, the spot pointed
 * at and how far the triangle is moved off centre. A press is reported to the listener as a remove
 * or as a tag touch.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.TagPoint;
import localization.StringResources;

/**
 * One people tag on a draft post's picture: a dark rounded label with the tagged page's username
 * and a small triangle pointing at the tagged spot. While expanded it shows a remove mark. A tag
 * without a target (null) is the pending one, shown with a "who is this?" hint. The PostTagLayout
 * that holds it places it (setX/setY) from the point it points at and moves the triangle when the
 * label is pushed inside the picture's edges.
 */
public class RGHPostTagView extends View {

    /** Which way the triangle points: up to a spot above the label, or down to one below. */
    public enum PointingDirection {
        UP,
        DOWN
    }

    /** Told when the remove mark or the label itself is touched. */
    public interface TagClickListener {
        void onRemoveClick(View view);

        void onTagClick(View view);
    }

    private final TagTarget tagTarget;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint removePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final Path triangle = new Path();
    private final String text;
    /**
     * Only stored for the parent to read back; drawing does not use it.
     */
    private TagPoint trianglePoint = new TagPoint();
    private TagClickListener clickListener;
    private PointingDirection direction = PointingDirection.UP;
    private boolean touchable = true;
    private boolean expanded;
    /**
     * Positive values move the triangle to the left of the label's centre; onDraw keeps it clear
     * of the rounded corners.
     */
    private float triangleHeadXAdjustment;

    public RGHPostTagView(Context context, TagTarget tagTarget) {
        super(context);
        this.tagTarget = tagTarget;
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(AndroidUtilities.dp(13));
        textPaint.setTypeface(ThemeUtils.getBoldTypeface());
        // Black with alpha 0xcc (204 of 255), so the picture under the label shows through
        // slightly.
        backgroundPaint.setColor(0xcc000000);
        removePaint.setColor(0xffffffff);
        removePaint.setStrokeWidth(AndroidUtilities.dp(1.5f));
        removePaint.setStrokeCap(Paint.Cap.ROUND);
        // Without a target, or without a profile or a username, the label shows the "who is this?"
        // text. The text is fixed at construction and does not change later.
        if (tagTarget != null && tagTarget.profile != null && tagTarget.profile.username != null) {
            text = tagTarget.profile.username;
        } else {
            text = StringResources.getString(R.string.melvavioWhoIsThis);
        }
    }

    /** The tag's target; null for the pending tag. */
    public TagTarget getPostTagObject() {
        return tagTarget;
    }

    public void setClickListener(TagClickListener listener) {
        clickListener = listener;
    }

    /** A tag that is not touchable is dimmed while a pending tag locks the others. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        setAlpha(touchable ? 1f : 0.5f);
    }

    public boolean isTouchable() {
        return touchable;
    }

    /** Shows or hides the remove mark; the pending tag has none. */
    public void setExpanded(boolean expanded) {
        // The pending tag, with a null target, can never be expanded.
        boolean value = expanded && tagTarget != null;
        if (this.expanded != value) {
            this.expanded = value;
            // Expanding changes the width by the remove area, so a new layout pass is needed as
            // well as a redraw.
            requestLayout();
            invalidate();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** The spot the triangle points at, in the parent's coordinates. */
    public void setTrianglePointRelatedToParent(TagPoint point) {
        // A null point is replaced by an empty TagPoint, so the getter never returns null.
        trianglePoint = point != null ? point : new TagPoint();
    }

    public TagPoint getTrianglePointRelatedToParent() {
        return trianglePoint;
    }

    private float removeWidth() {
        return expanded ? AndroidUtilities.dp(22) : 0;
    }

    private float horizontalPadding() {
        return AndroidUtilities.dp(10);
    }

    private float triangleHeight() {
        return AndroidUtilities.dp(6);
    }

    /** The label's width (without the side margins). */
    public float getEstimatedWidth() {
        // For example, text 60px wide with 10dp padding at density 2 gives 100px, and 144px once
        // expanded (44px of remove area).
        return textPaint.measureText(text) + 2 * horizontalPadding() + removeWidth();
    }

    /** The empty margin on each side of the label inside this view. */
    public float getHorizontalMargin() {
        return AndroidUtilities.dp(4);
    }

    /** How far left of the label's centre the triangle sits (negative: right of it). */
    public void setTriangleHeadXAdjustment(float adjustment) {
        if (triangleHeadXAdjustment != adjustment) {
            triangleHeadXAdjustment = adjustment;
            invalidate();
        }
    }

    public void setPointingDirection(PointingDirection direction) {
        if (direction != null && this.direction != direction) {
            this.direction = direction;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is as wide as the label plus a 4dp margin on each side, and as tall as a 30dp
        // label plus the 6dp triangle; the width is rounded up so the label is never cut off.
        int width = (int) Math.ceil(getEstimatedWidth() + 2 * getHorizontalMargin());
        int height = (int) Math.ceil(AndroidUtilities.dp(30) + triangleHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float margin = getHorizontalMargin();
        float th = triangleHeight();
        // The label is moved down by the triangle's height when pointing up, leaving that strip
        // free for the triangle; when pointing down the strip is at the bottom.
        float top = direction == PointingDirection.UP ? th : 0;
        bubble.set(margin, top, getWidth() - margin, top + getHeight() - th);
        float radius = AndroidUtilities.dp(4);
        canvas.drawRoundRect(bubble, radius, radius, backgroundPaint);

        float headX = bubble.centerX() - triangleHeadXAdjustment;
        // The triangle's tip is clamped so its base stays inside the straight part of the label's
        // edge; a large adjustment stops at the corner instead of leaving the label.
        headX = Math.max(bubble.left + radius + th, Math.min(bubble.right - radius - th, headX));
        triangle.reset();
        if (direction == PointingDirection.UP) {
            triangle.moveTo(headX, 0);
            triangle.lineTo(headX - th, th);
            triangle.lineTo(headX + th, th);
        } else {
            triangle.moveTo(headX, getHeight());
            triangle.lineTo(headX - th, getHeight() - th);
            triangle.lineTo(headX + th, getHeight() - th);
        }
        triangle.close();
        canvas.drawPath(triangle, backgroundPaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The baseline is placed so the text's ascent and descent are centred on the label's
        // middle.
        float baseline = bubble.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, bubble.left + horizontalPadding(), baseline, textPaint);
        if (expanded) {
            // The X sits in the remove area at the right end, moved 4dp right; its arms run 4dp
            // each way from the centre, making an 8dp mark.
            float cx = bubble.right - horizontalPadding() - removeWidth() / 2 + AndroidUtilities.dp(4);
            float cy = bubble.centerY();
            float half = AndroidUtilities.dp(4);
            canvas.drawLine(cx - half, cy - half, cx + half, cy + half, removePaint);
            canvas.drawLine(cx - half, cy + half, cx + half, cy - half, removePaint);
        }
    }

    /**
     * A press on the remove mark removes the tag. A press on the label makes it the selected tag
     * and is left to the parent layout, which drags it or toggles its remove mark.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, and only when there is a listener; later events in the
        // gesture are not received here.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || clickListener == null) {
            return false;
        }
        // The remove area is everything from the start of the remove space to the label's right
        // edge, including the right padding; dimmed tags cannot be removed this way.
        if (expanded && touchable && event.getX() >= bubble.right - horizontalPadding() - removeWidth()) {
            clickListener.onRemoveClick(this);
            return true;
        }
        clickListener.onTagClick(this);
        // Returning false after reporting the tag touch leaves the gesture to the parent layout.
        return false;
    }
}
