package ir.jallavan.rghapp.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The avatar placeholder of a chat, user or profile: a circle in a colour picked from the
 * object's id, with the first letters of its name in white. Lists draw it until (or instead of)
 * a real picture.
 */
public class ProfileInfoHolder extends Drawable {

    private static final int[] COLORS = {
            0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a, 0xffd4a13a
    };

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public ProfileInfoHolder() {
        circlePaint.setColor(COLORS[0]);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Shows the object with this id and name: the same id always gets the same colour, and the
     * letters are the first of the first two words of the name.
     */
    public void setInfo(String id, String name) {
        int index = id == null ? 0 : Math.abs(id.hashCode() % COLORS.length);
        circlePaint.setColor(COLORS[index]);
        initials = initialsOf(name);
        invalidateSelf();
    }

    public String getInitials() {
        return initials;
    }

    static String initialsOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                sb.appendCodePoint(word.codePointAt(0));
                if (sb.codePointCount(0, sb.length()) >= 2) {
                    break;
                }
            }
        }
        return sb.toString().toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        if (!initials.isEmpty()) {
            textPaint.setTextSize(radius * 0.8f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
