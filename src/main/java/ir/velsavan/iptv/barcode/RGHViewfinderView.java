/*
 * Draws the stock scanner viewfinder first and then, on top, a stroke round the framing rectangle
 * in the laser colour. setScannerBorder stores the settings and invalidates, so the next onDraw
 * uses them. The border is drawn only when there is a config, it has a positive width, and
 * framingRect exists.
 */
package ir.velsavan.iptv.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The scanner's viewfinder with a border drawn round the scanning frame, in the laser colour,
 * as wide as the BorderConfig given to setScannerBorder says (in dp).
 */
public class RGHViewfinderView extends ViewfinderView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BorderConfig borderConfig;

    public RGHViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style makes drawRect outline the frame instead of painting over the camera
        // preview inside it.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setScannerBorder(BorderConfig config) {
        borderConfig = config;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = framingRect;
        if (borderConfig == null || frame == null || borderConfig.getWidth() <= 0) {
            return;
        }
        float width = AndroidUtilities.dp(borderConfig.getWidth());
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(laserColor);
        // The stroke is centred on its path, so the rectangle grows by half the width on each
        // side. A 4 px stroke drawn from frame.left - 2 has its inner edge exactly on frame.left,
        // and the scanning area stays uncovered.
        float half = width / 2f;
        canvas.drawRect(frame.left - half, frame.top - half, frame.right + half, frame.bottom + half, borderPaint);
    }
}
