/*
 * Draws its dot and ring itself in onDraw, scaled to the shorter side of the view.
 */
package app.melvavio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * The round "change theme" button at the top of the story sticker editors (quiz, emoji slider,
 * question): a white ring around a colour wheel dot. Its click cycles the sticker's theme.
 */
public class EmojiThemeTab extends FrameLayout {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EmojiThemeTab(Context context) {
        super(context);
        // A FrameLayout skips onDraw unless this is cleared, so without this line nothing would be
        // painted.
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        dotPaint.setColor(0xffe91e63);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The stroke width follows the size: for a 48px view the radius is 24, the stroke 4 and
        // the dot radius 14.4, and the ring is drawn at radius 20, inside the edge.
        ringPaint.setStrokeWidth(radius / 6f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.6f, dotPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ringPaint.getStrokeWidth(), ringPaint);
    }
}
