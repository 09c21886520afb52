/*
 * Stores the position as a clamped fraction and maps it to pixels across the width minus one
 * thumb, so the thumb's centre runs between points half a thumb in from each edge. onTouchEvent
 * turns the touch x into that fraction, setProgress stores it and redraws, and report hands it to
 * the delegate. A release always reports; touch-down and each move report only when reportChanges
 * is set.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * A horizontal slider (a line with a round thumb) whose position is a fraction 0..1; dragging or
 * tapping it reports the new fraction to its delegate (the font-size slider of the appearance
 * screen).
 */
public class SeekBarView extends View {

    /** Hears the slider move. */
    public interface SeekBarViewDelegate {
        void onSeekBarDrag(float progress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb diameter while dragging, and also the inset that keeps the thumb inside the view.
     */
    private final int thumbSize = AndroidUtilities.dp(24);
    private float progress;
    private boolean reportChanges;
    private boolean dragging;
    private SeekBarViewDelegate delegate;

    public SeekBarView(Context context) {
        super(context);
        trackPaint.setColor(ThemeUtils.getColor("divider"));
        fillPaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteValueText"));
    }

    /** When set, every move while dragging is reported, not only the release. */
    public void setReportChanges(boolean value) {
        reportChanges = value;
    }

    public void setDelegate(SeekBarViewDelegate value) {
        delegate = value;
    }

    /** Moves the thumb to the fraction (0..1) without reporting it. */
    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view no wider than the thumb has no travel, so its touches are not handled.
        int width = getMeasuredWidth() - thumbSize;
        if (width <= 0) {
            return false;
        }
        // For example, a width of 300 with a 24px thumb gives 276px of travel, and a touch at x
        // 150 maps to (150-12)/276 = 0.5.
        float value = Math.max(0f, Math.min(1f, (event.getX() - thumbSize / 2f) / width));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops parents such as a scrolling list from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(value);
                if (reportChanges) {
                    report();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgress(value);
                    if (reportChanges) {
                        report();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like a release, so the last position is reported either way.
                if (dragging) {
                    dragging = false;
                    setProgress(value);
                    report();
                }
                return true;
            default:
                return false;
        }
    }

    private void report() {
        if (delegate != null) {
            delegate.onSeekBarDrag(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth() - thumbSize;
        float cy = getMeasuredHeight() / 2f;
        float start = thumbSize / 2f;
        float thumbX = start + width * progress;
        canvas.drawRect(start, cy - AndroidUtilities.dp(1), start + width, cy + AndroidUtilities.dp(1), trackPaint);
        canvas.drawRect(start, cy - AndroidUtilities.dp(1), thumbX, cy + AndroidUtilities.dp(1), fillPaint);
        // The thumb has full size while dragging; at rest its radius is a fifth smaller.
        canvas.drawCircle(thumbX, cy, dragging ? thumbSize / 2f : thumbSize / 2.5f, fillPaint);
    }
}
