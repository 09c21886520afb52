/*
 * Draws a spinner that drives itself. Each onDraw advances the rotation and the sweep cycle by the
 * time since the last frame, then draws the arc centred in the view. While the view is VISIBLE, it
 * invalidates itself again, so drawing keeps the animation going. setSize, setProgressColor and
 * setStrokeWidth only change what the next frame draws.
 */
package ir.jallavan.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * An endless loading spinner: an arc that turns and grows and shrinks while the view is shown.
 * Screens and the loading helpers set its diameter and colour.
 */
public class RadialProgressView extends View {

    /**
     * The arc turns 0.18 degrees per millisecond, one full turn every 2000ms.
     */
    private static final float ROTATION_PER_MS = 360f / 2000f;
    private static final long SWEEP_CYCLE_MS = 1500;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private long lastUpdateTime;
    private float currentAngle;
    private long cycleTime;
    private int size;

    public RadialProgressView(Context context) {
        super(context);
        size = AndroidUtilities.dp(40);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(AndroidUtilities.dp(3));
        progressPaint.setColor(0xff527da3);
    }

    /** The spinner's diameter in pixels; it is drawn centred in the view. */
    public void setSize(int value) {
        size = value;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float widthDp) {
        progressPaint.setStrokeWidth(AndroidUtilities.dp(widthDp));
        invalidate();
    }

    private void updateAnimation() {
        long now = SystemClock.uptimeMillis();
        // The first frame moves nothing, and any gap counts as at most 50ms, so after a pause in
        // drawing the arc carries on from where it was instead of jumping.
        long dt = lastUpdateTime == 0 ? 0 : Math.min(now - lastUpdateTime, 50);
        lastUpdateTime = now;
        // Both values wrap; for example, an angle of 355 plus a 50ms step of 9 degrees becomes 4.
        currentAngle = (currentAngle + dt * ROTATION_PER_MS) % 360f;
        cycleTime = (cycleTime + dt) % SWEEP_CYCLE_MS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateAnimation();
        // The sweep grows from 10 to 270 degrees and back once per cycle.
        float phase = cycleTime / (float) SWEEP_CYCLE_MS;
        // The sweep rises over the first half of the cycle and falls over the second: phase 0.25
        // gives 140 degrees, and phase 0.5 (750ms) gives the full 270.
        float sweep = 10f + 260f * (phase < 0.5f ? phase * 2f : (1f - phase) * 2f);
        float x = (getMeasuredWidth() - size) / 2f;
        // The arc is centred in the measured size, and the stroke is drawn on the rect's edge, so
        // half its width lies outside size.
        float y = (getMeasuredHeight() - size) / 2f;
        arcRect.set(x, y, x + size, y + size);
        canvas.drawArc(arcRect, currentAngle, sweep, false, progressPaint);
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
