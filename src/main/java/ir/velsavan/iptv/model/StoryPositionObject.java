/*
 * Stores a widget's placement as fractions of the screen width, so it can be redrawn at any size.
 * The Context constructor divides pixels by the width, and the getters multiply by the width and a
 * scale. Both axes use the width as the unit, so y and height are not fractions of the screen
 * height.
 */
package ir.velsavan.iptv.model;

import android.content.Context;
import android.graphics.RectF;

/**
 * Where a widget sits on a story, kept independent of the screen it was made on: the centre and
 * size are fractions of the screen width, the rotation is in degrees. The px getters turn it back
 * into pixels for the current screen, times a scale (the ratio of the area the story is shown in
 * to the full screen).
 */
public class StoryPositionObject {
    public double x;
    public double y;
    public double width;
    public double height;
    public double rotation;

    public StoryPositionObject() {
    }

    /** Centre (centerX, centerY), size and rotation in pixels of the given context's screen. */
    public StoryPositionObject(Context context, float centerX, float centerY, float width, float height, double rotation) {
        float screenWidth = screenWidth(context);
        this.x = centerX / screenWidth;
        // y is divided by the width, not the height; on a 1080-wide screen, a centre at (540, 960)
        // becomes (0.5, about 0.889).
        this.y = centerY / screenWidth;
        this.width = width / screenWidth;
        this.height = height / screenWidth;
        this.rotation = rotation;
    }

    public float getWidthPx(Context context, float scale) {
        return (float) (width * screenWidth(context) * scale);
    }

    public float getHeightPx(Context context, float scale) {
        return (float) (height * screenWidth(context) * scale);
    }

    /** The unrotated bounds in pixels: the centre plus and minus half the size. */
    public RectF getRectPx(Context context, float scale) {
        // One unit covers both axes; with width 1080 and scale 0.5 the unit is 540, so x 0.5 gives
        // cx 270 and width 0.2 gives 108px.
        float unit = screenWidth(context) * scale;
        float cx = (float) (x * unit);
        float cy = (float) (y * unit);
        float halfW = getWidthPx(context, scale) / 2f;
        float halfH = getHeightPx(context, scale) / 2f;
        return new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    private static float screenWidth(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Falls back to 1 when the width is zero, so the constructor never divides by zero.
        return w > 0 ? w : 1;
    }
}
