/*
 * Draws a fixed time that the caller chooses, not a running clock: onDraw reads the stored time's
 * hour and minute in the device's default time zone on every draw. The mode sets both the size and
 * the look. setMode asks for a new layout because the textual modes are shorter, while setTime
 * only redraws. The dial's marks and hands are plain lines from the centre, at angles measured
 * clockwise from twelve. The text cards are rounded rectangles with the time centred in them.
 */
package ir.velsavan.iptv.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * A clock sticker on a story: shows a fixed time (the moment the media was taken or the sticker
 * was added) as an analog dial or as text on a white or grey card. A tap on the sticker in the
 * editor steps through the three modes.
 */
public class ClockSticker extends View {

    public enum ClockMode {CIRCULAR, TEXTUAL_SIMPLE, TEXTUAL_GRAY}

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ClockMode mode;
    private long time;
    private final int sizePx;

    /** A clock showing time (ms since the epoch), sizePx wide. */
    public ClockSticker(Context context, ClockMode mode, long time, int sizePx) {
        super(context);
        // A null mode falls back to the dial, so the constructor never leaves onMeasure or onDraw
        // with a null mode.
        this.mode = mode == null ? ClockMode.CIRCULAR : mode;
        this.time = time;
        this.sizePx = sizePx;
        strokePaint.setStyle(Paint.Style.STROKE);
        // Round caps give the hands and the hour marks rounded ends.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public ClockMode getMode() {
        return mode;
    }

    public void setMode(ClockMode mode) {
        this.mode = mode;
        // requestLayout is needed because the height depends on the mode.
        requestLayout();
        invalidate();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: sizePx 200 gives 200 by 200 for the dial and 200 by 80 for the text cards; the
        // measure specs are ignored.
        int height = mode == ClockMode.CIRCULAR ? sizePx : sizePx * 2 / 5;
        setMeasuredDimension(sizePx, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calendar uses the default time zone, so the same stored time can show different hours on
        // different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        float w = getWidth();
        float h = getHeight();
        if (mode == ClockMode.CIRCULAR) {
            float cx = w / 2f;
            float cy = h / 2f;
            // The radius fits the smaller side, so a view that is not square still gets a round
            // dial centred in it.
            float r = Math.min(w, h) / 2f;
            fillPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r, fillPaint);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(r * 0.04f);
            for (int i = 0; i < 12; i++) {
                // Angle 0 is twelve o'clock; x adds sin and y subtracts cos because screen y grows
                // downward. Every third mark (12, 3, 6 and 9) starts further in, so those marks
                // are longer.
                double a = Math.PI * 2 * i / 12;
                float inner = i % 3 == 0 ? r * 0.78f : r * 0.85f;
                canvas.drawLine(cx + (float) Math.sin(a) * inner, cy - (float) Math.cos(a) * inner,
                        cx + (float) Math.sin(a) * r * 0.92f, cy - (float) Math.cos(a) * r * 0.92f, strokePaint);
            }
            // Example: 14:30 gives 2 plus one half, so the hour hand sits at 2.5 of 12, which is
            // 75 degrees, between 2 and 3; the minute hand is at 180 degrees.
            double hourAngle = Math.PI * 2 * ((hour % 12) + minute / 60.0) / 12;
            double minuteAngle = Math.PI * 2 * minute / 60.0;
            strokePaint.setStrokeWidth(r * 0.08f);
            // The hour hand is half the radius long and thicker; the thinner minute hand reaches
            // three quarters of the radius.
            canvas.drawLine(cx, cy, cx + (float) Math.sin(hourAngle) * r * 0.5f, cy - (float) Math.cos(hourAngle) * r * 0.5f, strokePaint);
            strokePaint.setStrokeWidth(r * 0.05f);
            canvas.drawLine(cx, cy, cx + (float) Math.sin(minuteAngle) * r * 0.75f, cy - (float) Math.cos(minuteAngle) * r * 0.75f, strokePaint);
        } else {
            boolean gray = mode == ClockMode.TEXTUAL_GRAY;
            fillPaint.setColor(gray ? 0xFF616161 : Color.WHITE);
            rect.set(0, 0, w, h);
            // The corner radius is a quarter of the height.
            canvas.drawRoundRect(rect, h / 4f, h / 4f, fillPaint);
            textPaint.setColor(gray ? Color.WHITE : Color.BLACK);
            textPaint.setTextSize(h * 0.6f);
            // Always 24-hour text with two-digit fields, such as 09:05.
            String text = String.format(Locale.US, "%02d:%02d", hour, minute);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // enough to centre the glyphs vertically.
            float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, w / 2f, baseline, textPaint);
        }
    }
}
