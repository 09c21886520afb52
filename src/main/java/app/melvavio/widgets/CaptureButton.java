/*
 * Builds a circular capture control: a ProgressRing frame hosts an icon image and an overlay
 * frame, and draws a filled disc, a stroked circle and a gradient arc that shows progress.
 * setRecording and setProgress lead to animateProgress, which stores start and target angles and a
 * direction. startAnimation then records the start time. updateAnimation recomputes the sweep from
 * elapsed wall-clock time and invalidates, and onDraw calls it again while animating is set, which
 * forms a per-frame loop until the time is clamped at the duration. The outer-class fields hold
 * all of this animation state and are shared by every ring method.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.MelvavioCameraTypeItem;
import logging.ErrorLogger;

public class CaptureButton {

    public View rootView;
    Context context;
    public ProgressRing progressRing;
    public View overlayFrame;
    private long animStartTime;
    /* angle at which the current sweep animation started */
    private float startAngle;
    /* current position of the sweep */
    private float sweepAngle;
    /**
     * Set to 180 by the ring's constructor. It is subtracted from sweepAngle to give drawAngle,
     * and onDraw uses it as the longest arc length that is drawn.
     */
    private float angleOffset;
    private float drawAngle;
    /**
     * End angle of the current animation, from 0 to 360, computed as 360 * percent / 100;
     * sweepAngle snaps to it when the animation finishes.
     */
    private float targetAngle;
    private float elapsedTime;
    /**
     * In dp: onDraw passes it through AndroidUtilities.dp, and createView uses it and its double
     * as child margins; ringRadius - 4 = 8.5 is the largest ringWidth.
     */
    private float ringRadius = 12.5f;
    private float ringWidth; //animated inset of the ring
    private float sweepRange = 360f; //range from sweep to target
    private boolean clockwise = false; //direction of the sweep
    private boolean animating = false; //whether or not animation is running
    private float animDuration = 5000f;  //duration of animation
    /**
     * Length of the ringWidth ramp; setRecording(true) also uses it as the whole animation length.
     */
    private float accelDuration = 200f; //duration of acceleration phase
    private LinearInterpolator linearInterpolator;
    private AccelerateInterpolator accelInterpolator;
    private RectF arcBounds = new RectF();
    private Paint ringPaint;
    int[] gradientColors = new int[]{0xFFFFF176, 0xFFFF5863, 0xFFFF4081};
    float[] gradientPositions = new float[]{0f, 0.30f, 1.00f};
    ImageView iconView;

    /**
     * Must run before any setter, because it creates progressRing and iconView. The icon is inset
     * by 2 * ringRadius and the overlay by ringRadius, so both sit inside the ring.
     */
    public View createView(Activity activity) {
        context = activity;
        rootView = progressRing = new ProgressRing(activity);
        iconView = new ImageView(activity);

        progressRing.addView(iconView, LayoutHelper.createFrameWithMargins(-1, -1, Gravity.CENTER,
                ringRadius * 2,
                ringRadius * 2,
                ringRadius * 2,
                ringRadius * 2));

        overlayFrame = new FrameLayout(activity);
        progressRing.addView(overlayFrame, LayoutHelper.createFrameWithMargins(-1, -1, Gravity.CENTER,
                ringRadius, ringRadius, ringRadius, ringRadius));
        rootView.setTag(this);
        return rootView;
    }

    /**
     * Stopping resets the arc to zero with no animation. Starting animates toward 0 over
     * accelDuration; with the arc already at 0 this takes the decreasing branch with sweepRange 0,
     * so only ringWidth moves, from 8.5 back to 0 over 200 ms.
     */
    public void setRecording(boolean recording) {
        if (!recording)
            progressRing.setProgressImmediate(0);
        else
            progressRing.animateProgress(0, (int) accelDuration);
    }

    /**
     * handsFree shows a stop or shutter image chosen by isRecording, live shows a separately
     * bounded image, and any other type hides the icon.
     */
    public void setCameraType(MelvavioCameraTypeItem.MelvavioCameraTypeEnum melvavioCameraTypeEnum, boolean isRecording) {
        if (melvavioCameraTypeEnum == MelvavioCameraTypeItem.MelvavioCameraTypeEnum.handsFree) {
            iconView.setVisibility(View.VISIBLE);
            if (isRecording)
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.melvavio_video_stop_icon));
            else
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.melvavio_video_shutter_icon));
        } else if (melvavioCameraTypeEnum == MelvavioCameraTypeItem.MelvavioCameraTypeEnum.live) {
            iconView.setVisibility(View.VISIBLE);
            Drawable liveIconDrawable = context.getResources().getDrawable(R.drawable.melvavio_capture_live).mutate();
            liveIconDrawable.setBounds(0, 0, AndroidUtilities.dp(100), AndroidUtilities.dp(100));
            iconView.setImageDrawable(liveIconDrawable);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setProgress(int progress, int animDuration) {
        progressRing.animateProgress(progress, animDuration);
    }

    /**
     * Its constructor also creates the outer interpolators and ringPaint, so those stay null until
     * createView builds the ring.
     */
    private class ProgressRing extends FrameLayout {

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ProgressRing(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; clearing the flag lets the ring draw and keep
            // its animation loop going.
            setWillNotDraw(false);
            fillPaint.setColor(0xffffffff);

            strokePaint.setColor(0xffffffff);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(AndroidUtilities.dp(4));

            linearInterpolator = new LinearInterpolator();
            accelInterpolator = new AccelerateInterpolator();

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            ringPaint.setStrokeWidth(AndroidUtilities.dp(4));
            ringPaint.setColor(0xffffffff);
            sweepAngle = 0;
            drawAngle = 0;
            angleOffset = 180f;
        }

        /**
         * Runs one update at once; later frames come from onDraw while animating is set.
         */
        private void startAnimation(float duration) {
            animStartTime = System.currentTimeMillis();
            animDuration = duration;
            updateAnimation();
        }

        /* called each frame to update sweep angle and ring width */
        private void updateAnimation() {
            if (sweepRange < 0)
                sweepRange = 0;
            if (sweepRange > 1440)
                sweepRange = 1440;
            elapsedTime = System.currentTimeMillis() - animStartTime;
            if (clockwise) {  //if it's increasing the progress
                if (elapsedTime >= animDuration) {
                    //clamp elapsed time
                    elapsedTime = animDuration;
                }
                // LinearInterpolator returns its input. With startAngle 90, sweepRange 90,
                // duration 1000 and 500 ms elapsed, sweepAngle is 90 + 90 * 0.5 = 135.
                sweepAngle = startAngle + sweepRange * linearInterpolator.getInterpolation(elapsedTime / animDuration);
                // Ramps from 0 to 8.5 within the first accelDuration; the accelerating curve gives
                // 8.5 * 0.25 ≈ 2.1 at 100 ms. If animDuration is under 200 ms, the ramp stops
                // partway at the clamped time.
                ringWidth = (ringRadius - 4) * accelInterpolator.getInterpolation(Math.min(1, elapsedTime / accelDuration));
            } else { //if it's decreasing progress
                if (elapsedTime >= animDuration) {
                    //clamp elapsed time
                    elapsedTime = animDuration;
                }
                // Mirror case: ringWidth falls from 8.5 to 0 over accelDuration while the sweep
                // moves back.
                sweepAngle = startAngle - sweepRange * linearInterpolator.getInterpolation(elapsedTime / animDuration);
                ringWidth = ringRadius - 4 - (ringRadius - 4) * accelInterpolator.getInterpolation(Math.min(1, elapsedTime / accelDuration));
            }
            // With the 180 offset, a sweepAngle of 135 gives a drawAngle of -45, the canvas
            // rotation used in onDraw.
            drawAngle = sweepAngle - angleOffset;
            // Reached once elapsed time is clamped at one duration; snaps to the target and stops
            // the per-frame loop driven from onDraw.
            if (elapsedTime == animDuration) {
                sweepAngle = targetAngle;
                clockwise = false;
                animating = false;
                elapsedTime = 0;
            }
            invalidate();
        }

        /**
         * Clamps progress to 0..100, places the arc there at once, stops any animation and resets
         * ringWidth. Integer math truncates, so 33 gives 11880 / 100 = 118 degrees.
         */
        public void setProgressImmediate(int progress) {
            int x = progress < 0 ? 0 : progress;
            startAngle = 0;
            sweepRange = 360f;
            int tempProgress = progress > 100 ? 100 : x;
            sweepAngle = 360 * tempProgress / 100;
            targetAngle = sweepAngle;
            animating = false;
            ringWidth = 0;
            invalidate();
        }

        /**
         * starts the animation to transition from the current progress to the new progress
         */
        public void animateProgress(int progress, int animDuration) {
            // startAngle takes the current sweepAngle, so a call made mid-animation continues from
            // where the arc is. Sweep 180 with progress 75 gives target 270, clockwise, range 90.
            // An equal target falls into the decreasing branch with range 0.
            int x = progress < 0 ? 0 : progress;
            try {
                int tempProgress = x > 100 ? 100 : x;
                targetAngle = 360 * tempProgress / 100;
                startAngle = sweepAngle;
                if (targetAngle > sweepAngle) {
                    sweepRange = targetAngle - sweepAngle;
                    clockwise = true;
                } else {
                    sweepRange = sweepAngle - targetAngle;
                    clockwise = false;
                }
                animating = true;
                startAnimation(animDuration);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2 - AndroidUtilities.dp(ringRadius + 4 + ringWidth / 2), fillPaint);

            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2 - AndroidUtilities.dp(ringRadius - ringWidth), strokePaint);

            arcBounds.set(AndroidUtilities.dp(ringRadius - ringWidth),
                    AndroidUtilities.dp(ringRadius - ringWidth),
                    getMeasuredHeight() - AndroidUtilities.dp(ringRadius - ringWidth),
                    getMeasuredHeight() - AndroidUtilities.dp(ringRadius - ringWidth));

            canvas.save();
            // For sweepAngle 90, drawAngle is -90 and the start is 0 on a canvas rotated -90, so
            // the arc begins at the top and spans 90 degrees. For 270, drawAngle is 90 and the
            // start is -90 rotated 90, giving a fixed 180-degree arc that ends at the sweep head.
            // The shader turns with the canvas.
            canvas.rotate(drawAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            canvas.drawArc(arcBounds, drawAngle > 0 ? -90 : -90 - drawAngle, Math.min(sweepAngle, angleOffset), false, ringPaint);
            canvas.restore();
            // Calling updateAnimation from each draw, which invalidates again, is what drives the
            // animation frame by frame.
            if (animating)
                updateAnimation();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            // Asks ancestors not to intercept on every interception check, so the gesture stays
            // with this view.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(motionEvent);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The shader is rebuilt only when bounds change. It is centred on the view and rotated
            // -95 degrees from SweepGradient's 3 o'clock origin, so the first color begins just
            // before the top.
            if (changed) {
                SweepGradient gradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, gradientColors, gradientPositions);
                Matrix matrix = new Matrix();
                matrix.setRotate(-95, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                gradient.setLocalMatrix(matrix);
                ringPaint.setShader(gradient);
            }
        }
    }
}
