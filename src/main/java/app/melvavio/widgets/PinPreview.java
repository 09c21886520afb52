/*
 * Wraps PinView, a StoryEntityView that draws a closed outline of two cubic curves plus a small
 * circle below it, in shadow, fill and stroke passes. onLayout fits the shape into the measured
 * size minus padding with a fixed height-to-width ratio of 24:17 and rebuilds the path only when
 * that size changes. onDraw draws nothing until the first path exists. buildPath also publishes
 * the circle's centre, and getColor and setColor go through fillColor.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.StoryEntityView;

public class PinPreview {

    /**
     * Holds the same PinView as pinView.
     */
    public PinView pinViewRef;
    public PinView pinView;
    /**
     * Path coordinates before onDraw's translate, so the on-screen centre is shifted by padding.
     */
    public float pinCenterX;
    public float pinCenterY;


    public View createView(Activity activity) {
        pinView = new PinView(activity);
        pinViewRef = pinView;
        pinView.setTag(this);
        return pinViewRef;
    }

    public int getColor() {
        return pinView.fillColor;
    }

    public void setColor(int color) {
        pinView.setFillColor(color);
    }

    public class PinView extends StoryEntityView {

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path pinPath;
        float aspectRatio;
        int fillColor;
        int padding;
        int lastWidth;
        int lastHeight;

        public PinView(Context context) {
            super(context);
            setWillNotDraw(false);
            aspectRatio = 24f / 17f;
            padding = AndroidUtilities.dp(4);
            strokePaint.setColor(0xffffffff);
            fillPaint.setColor(0xffff0000);

            shadowPaint.setColor(0xf5000000);
            // padding serves as both the shadow blur radius and the offset onDraw translates by.
            shadowPaint.setShadowLayer(padding, 0, AndroidUtilities.dp(1), 0xff000000);
            shadowPaint.setStyle(Paint.Style.FILL);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth(AndroidUtilities.dp(1));
        }

        public void setFillColor(int value) {
            fillColor = value;
            fillPaint.setColor(value);
            invalidate();
        }

        public void buildPath(float w, float h) {
            pinPath = new Path();
            pinPath.moveTo(w / 2, 0);
            // The first curve runs from top centre down to (w/2, h) bulging left, and the second
            // returns up bulging right, closing the outline.
            pinPath.cubicTo(w / 4, 0, 0, h - h / 2, w / 2, h);
            pinPath.cubicTo(w, h - h / 2, w * 3 / 4, 0, w / 2, 0);
            pinCenterX = (float) w / 2;
            // With w 34 and h 48, the circle is centred at y = 72 - 1.7 = 70.3 with radius 1.7, so
            // its bottom touches 3h/2.
            pinCenterY = (float) 3 * h / 2 - w / 20;
            pinPath.moveTo(w / 2, pinCenterY);
            pinPath.addCircle(pinCenterX, pinCenterY, w / 20, Path.Direction.CW);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (pinPath != null) {
                canvas.save();
                canvas.translate(padding, padding);
                canvas.drawPath(pinPath, shadowPaint);
                canvas.drawPath(pinPath, fillPaint);
                canvas.drawPath(pinPath, strokePaint);
                canvas.restore();
            }
        }


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                // Size comparison stops a layout that reports changed without a size change from
                // rebuilding the path.
                if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
                    float W = getMeasuredWidth() - 2 * padding;
                    // Only three quarters of the available height is offered to h. With 100x140
                    // and padding 8, W = 84 and H = 93.
                    float H = (float) 3 * (float) (getMeasuredHeight() - 2 * padding) / 4;
                    float w, h;
                    // 84 / 93 ≈ 0.90 is at least 17/24 ≈ 0.71, so height limits: h = 93 and w ≈
                    // 65.9. Otherwise width limits and h follows from it.
                    if (W / H >= 1 / aspectRatio) {
                        h = H;
                        w = h / aspectRatio;
                    } else {
                        w = W;
                        h = w * aspectRatio;
                    }
                    buildPath(w, h);
                    lastWidth = getMeasuredWidth();
                    lastHeight = getMeasuredHeight();
                }

            }
        }
    }
}
