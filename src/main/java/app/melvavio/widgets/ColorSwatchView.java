/*
 * Wraps Swatch, a FrameLayout that draws an outer circle and an inner disc in the chosen color; in
 * selected mode it also draws an eyedropper icon. setColor shows a plain swatch. setSelectedColor
 * switches to selected mode with a thinner outer band and tints the icon to contrast with the
 * color. createView must run first, since every other method goes through swatch; it also tags the
 * view with this wrapper.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;

public class ColorSwatchView {

    public View swatchView;
    public Swatch swatch;


    public View createView(Activity activity) {
        swatch = new Swatch(activity);
        swatchView = swatch;
        swatch.setTag(this);
        return swatchView;
    }

    public int getColor() {
        return swatch.color;
    }

    public void setColor(int color) {
        swatch.selected = false;
        swatch.setColorValue(color);
    }

    public void setSelectedColor(int color) {
        swatch.selected = true;
        // A channel sum above 510 counts as light and gets an opaque black tint, and -1 is treated
        // the same way. For example, 200 + 200 + 200 = 600 gives black, while 255 + 255 + 0 = 510
        // does not.
        if (color == -1 || Color.red(color) + Color.green(color) + Color.blue(color) > 255 * 2) {
            swatch.eyedropperIcon.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            swatch.eyedropperIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        }
        swatch.setColorValue(color);
    }

    private class Swatch extends FrameLayout {

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color;
        boolean selected;
        Drawable eyedropperIcon;

        public Swatch(Context context) {
            super(context);
            setWillNotDraw(false);

            outerPaint.setColor(0xffffffff);
            innerPaint.setColor(0xffffffff);

            eyedropperIcon = context.getResources().getDrawable(R.drawable.story_eyedropper);
        }

        public void setColorValue(int color) {
            this.color = color;
            innerPaint.setColor(color);
            invalidate();
        }


        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // The outer circle is inset dp(6), or dp(3) when selected, and the inner disc sits 1
            // dp inside it, leaving a 1 dp band of outerPaint.
            int ringSize = 6;
            if (selected) {
                ringSize = 3;
            }
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2 - AndroidUtilities.dp(ringSize), outerPaint);

            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    getMeasuredHeight() / 2 - AndroidUtilities.dp(ringSize + 1), innerPaint);

            if (selected) {
                // Bounds here are raw pixels, not dp, and the insets are 8 at top-left and 12 at
                // bottom-right.
                eyedropperIcon.setBounds(8, 8, getMeasuredWidth() - 12, getMeasuredHeight() - 12);
                eyedropperIcon.draw(canvas);
            }
        }
    }
}
