/*
 * Builds a vertical slider inside a FrameLayout and keeps both so the value can be set later.
 * createView makes the container and a Slider, then passes the listener into the Slider and
 * returns the container. Touches on the Slider turn the finger's height into a clamped 0..1
 * progress, redraw the knob and report the value. setValue moves the knob from code without
 * reporting, and does nothing until createView has run.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * A vertical size slider of the story editor (text size, brush size): a tapering track with a
 * knob; dragging sets a value from 0 (bottom) to 1 (top) and tells the listener.
 */
public class ScaleCallback {

    /** Hears the value while the knob is dragged. */
    public interface Listener {
        void onScaleChanged(float scale);
    }

    /** The slider's track and knob; its progress is the value, 0..1. */
    public static class Slider extends View {
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Starts in the middle, so a new slider draws its knob halfway up.
         */
        private float progress = 0.5f;
        private Listener listener;

        public Slider(Context context) {
            super(context);
            trackPaint.setColor(0x80ffffff);
            knobPaint.setColor(Color.WHITE);
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            // Clamps to 0..1, so a finger dragged past either end pins the value at that end.
            this.progress = Math.max(0f, Math.min(1f, progress));
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                // The track is inset by half the view's width at top and bottom, so the knob's
                // centre can reach both ends. With width 40 and height 200 the track runs from y
                // 20 to y 180: y 100 gives 1 - 80/160 = 0.5, and y 20 gives 1.
                float pad = getWidth() / 2f;
                // At least 1, so a view shorter than its width does not divide by zero.
                float usable = Math.max(1f, getHeight() - 2 * pad);
                setProgress(1f - (event.getY() - pad) / usable);
                if (listener != null) {
                    listener.onScaleChanged(progress);
                }
                return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float pad = getWidth() / 2f;
            float usable = getHeight() - 2 * pad;
            trackPaint.setStrokeWidth(AndroidUtilities.dp(3));
            canvas.drawLine(cx, pad, cx, pad + usable, trackPaint);
            // The knob's centre uses the same inset and inversion as onTouchEvent, so it stays
            // under the finger: progress 1 at the top, 0 at the bottom.
            canvas.drawCircle(cx, pad + usable * (1f - progress), AndroidUtilities.dp(8), knobPaint);
        }
    }

    public View view;
    public FrameLayout container;
    public Slider slider;
    /** Height of the slider in dp. */
    public int height;
    private boolean showBackground;

    /** Builds the slider, heightDp tall; background puts it on a dark rounded strip. */
    public View createView(Activity activity, Listener listener, int heightDp, boolean background) {
        height = heightDp;
        showBackground = background;
        container = new FrameLayout(activity);
        if (background) {
            container.setBackgroundColor(0x40000000);
        }
        slider = new Slider(activity);
        slider.listener = listener;
        // The slider is 40 dp wide, which also sets the track's inset at each end to half that
        // width.
        container.addView(slider, LayoutHelper.createFrame(40, heightDp));
        view = container;
        return view;
    }

    /** Moves the knob to a value (0..1) without telling the listener. */
    public void setValue(float value) {
        if (slider != null) {
            slider.setProgress(value);
        }
    }
}
