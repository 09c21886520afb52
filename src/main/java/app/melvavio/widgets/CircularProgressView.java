/*
 * Draws a stroked arc that shows a percentage, filling clockwise from the top of the view, and can
 * animate between values. The public setters compute a target angle and a start angle, and
 * updateAnimation then moves angle forward by elapsed wall-clock time. While animating, onDraw
 * calls updateAnimation, which invalidates again, so frames keep coming until duration is reached.
 * Past 270 degrees the paint switches to the secondary color.
 */
package app.melvavio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import ir.jallavan.messenger.AndroidUtilities;

public class CircularProgressView extends View {


    private boolean clockwise = false;
    private boolean animating = false;
    /**
     * angle is the current sweep in degrees, drawn from the top. startAngle and sweepRange
     * describe the animated move, and elapsed and duration are in milliseconds.
     */
    private float angle, startAngle, sweepRange, elapsed, duration;
    private int primaryColor, secondaryColor;
    private RectF arc_finish = new RectF();
    private float targetAngle;
    private LinearInterpolator interpolator;
    private Paint paint;
    private long startTime;
    /**
     * Side length in pixels of the square that bounds the arc; onDraw centers this square in the
     * view.
     */
    private int side;

    public CircularProgressView(Context context) {
        super(context);
        this.sweepRange = 360;
        this.startAngle = 0;
        this.duration = 5000;
        this.side = AndroidUtilities.dp(40);
        this.primaryColor = 0xffffffff;
        this.interpolator = new LinearInterpolator();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setStrokeWidth(AndroidUtilities.dp(4));
        this.paint.setColor(primaryColor);
    }

    private void updateColor() {
        // The test is strictly above 270, so exactly 270 still uses primaryColor while a full 360
        // uses secondaryColor.
        if (this.angle > 270){
            this.paint.setColor(this.secondaryColor);
        } else {
            this.paint.setColor(this.primaryColor);

        }
    }

    private void restartAnimation() {
        this.startTime = System.currentTimeMillis();
        updateAnimation();
    }

    private void startAnimation(float duration) {
        this.startTime = System.currentTimeMillis();
        this.duration = duration;
        updateAnimation();
    }

    private void updateAnimation() {
        // The clamp keeps the animated sweep within one full turn.
        if (sweepRange < 0) {
            sweepRange = 0;
        }
        if (sweepRange > 360) {
            sweepRange = 360;
        }

        // Capping elapsed at duration makes the final fraction exactly 1, which the equality check
        // below needs in order to end the animation.
        elapsed = (float) (System.currentTimeMillis() - startTime);
        if (elapsed >= duration) {
            elapsed = duration;
        }

        if (clockwise) {
            angle = startAngle + sweepRange * interpolator.getInterpolation(elapsed / duration);
        } else {
            angle = startAngle - sweepRange * interpolator.getInterpolation(elapsed / duration);
        }

        // On completion the angle snaps to targetAngle, dropping any rounding left by the
        // interpolation, and animating is cleared so onDraw stops asking for frames.
        if (elapsed == duration) {
            angle = targetAngle;
            clockwise = false;
            animating = false;
            elapsed = 0;
        }

        updateColor();
        invalidate();
    }


    /**
     * primaryColor is used while the arc spans up to 270 degrees,
     * secondaryColor once it goes beyond that
     */
    public void setColors(int primaryColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        paint.setColor(primaryColor);
    }

    public void setProgressAnimated(int percentValue, int animDuration) {
        if (percentValue < 0) percentValue = 0;
        if (percentValue > 100) percentValue = 100;
        // Integer arithmetic truncates: 33 percent gives 360*33/100 = 118, not 118.8.
        this.targetAngle = 360 * percentValue / 100;
        this.startAngle = angle;

        // Example: going from angle 90 to 50 percent gives targetAngle 180, sweepRange 90 and
        // clockwise true, so angle grows from 90 to 180.
        if (targetAngle > angle) {
            sweepRange = targetAngle - angle;
            clockwise = true;
        } else {
            sweepRange = angle - targetAngle;
            clockwise = false;
        }
        animating = true;
        startAnimation(animDuration);
    }

    public void setStroke(int radius, int width) {
        // The value passed as radius becomes the full side of the arc's square after dp
        // conversion.
        this.side = AndroidUtilities.dp(radius);
        paint.setStrokeWidth(AndroidUtilities.dp(width));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centers the square: in a 100-pixel view with a side of 40, the arc's box starts at 30 on
        // each axis.
        int leftStart = (getMeasuredWidth() - this.side) / 2;
        int topStart = (getMeasuredHeight() - this.side) / 2;

        this.arc_finish.set(leftStart, topStart, leftStart + side, topStart + side);
        canvas.drawArc(this.arc_finish, -90, this.angle, false, this.paint);

        // Advancing the animation from inside onDraw, where updateAnimation calls invalidate,
        // schedules the next frame.
        if (animating) {
            updateAnimation();
        }
    }


    /**
     * sets the progress without animation
     * if you want animation, use setProgressAnimated method
     */
    public void setProgress(int percentValue) {
        this.sweepRange = 360;
        this.startAngle = 0;

        if (percentValue < 0) percentValue = 0;;
        if (percentValue > 100) percentValue = 100;
        // Sets the arc directly and resets sweepRange and startAngle to their full-turn defaults,
        // ending any running animation.
        this.targetAngle = this.angle = 360 * percentValue / 100;
        this.animating = false;
        updateColor();
        invalidate();
    }



    /**
     * animates to the given percent like setProgressAnimated,
     * but keeps the current animation duration
     */
    public void setProgressWithoutAnim(int percent_value) {
        if (percent_value < 0) percent_value = 0;
        if (percent_value > 100) percent_value = 100;
        this.targetAngle = 360 * percent_value / 100;
        this.startAngle = angle;

        if (targetAngle > angle) {
            sweepRange = targetAngle - angle;
            clockwise = true;
        } else {
            sweepRange = angle - targetAngle;
            clockwise = false;
        }

        animating = true;
        // Reuses the duration left by the last startAnimation call, or the constructor's 5000 ms
        // if there was none.
        restartAnimation();
    }

}
