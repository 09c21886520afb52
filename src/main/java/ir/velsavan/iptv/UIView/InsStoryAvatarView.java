/*
 * Draws an image clipped to a circle and, around it, a ring whose look depends on a Status value.
 * setStatus stores the status, starts or stops a looping animator for the two turning states, and
 * asks for a redraw. onDraw first draws the clipped picture, then chooses the ring or the "+"
 * badge from the status. The animator writes angle, and onDraw reads it. The animator is cancelled
 * whenever the status stops turning or the view is detached.
 */
package ir.velsavan.iptv.UIView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round page avatar with the story ring around it: a coloured ring for an unseen story, a grey
 * one for a seen story, a red one while live, a turning dashed ring while stories load or a
 * story is being sent, a red ring after a failed send, and a "+" badge to add a story. The
 * picture itself is clipped to a circle inside the ring.
 */
public class InsStoryAvatarView extends AppCompatImageView {

    /** What the ring shows. */
    public enum Status {
        LOADING,
        LIVE,
        ERRORSENDING,
        SENDINGSTORY,
        CLICKED,
        UNCLICKED,
        ADDSTORY,
        NONE
    }

    /**
     * Set to stroke style in the constructor, so ovals and arcs draw as rings; badgePaint keeps
     * the default fill style, so the badge circles are filled discs.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clipPath = new Path();
    /**
     * setStatus turns null into NONE, so the switch in onDraw always has a value to switch on.
     */
    private Status status = Status.NONE;
    /**
     * This field is non-null only while the status is LOADING or SENDINGSTORY and the view has not
     * been detached since the animator started.
     */
    private ValueAnimator rotation;
    /**
     * The current start angle of the dashed ring, from 0 to 360 degrees, written by the animator.
     */
    private float angle;

    public InsStoryAvatarView(Context context) {
        this(context, null);
    }

    public InsStoryAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // CENTER_CROP fills the whole square with the image, so the circular clip in onDraw never
        // shows empty corners.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public Status getStatus() {
        return status;
    }

    /** Shows the ring for the status; the loading and sending rings turn until changed. */
    public void setStatus(Status status) {
        this.status = status != null ? status : Status.NONE;
        boolean turning = this.status == Status.LOADING || this.status == Status.SENDINGSTORY;
        // The animator is created only when none exists yet, so moving from LOADING to
        // SENDINGSTORY keeps the same rotation running and only the dash colour changes.
        if (turning && rotation == null) {
            rotation = ValueAnimator.ofFloat(0, 360);
            rotation.setDuration(1200);
            // The animator repeats forever, so it must be cancelled explicitly; the else branch
            // and onDetachedFromWindow both do that.
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.addUpdateListener(animation -> {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            });
            rotation.start();
        } else if (!turning && rotation != null) {
            rotation.cancel();
            // The field is cleared so the next turning status creates and starts a fresh animator.
            rotation = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps an infinite animator from outliving the view; a later setStatus
        // with a turning status starts a new one.
        if (rotation != null) {
            rotation.cancel();
            rotation = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The stroke and gap are fixed dp values turned into pixels. For example, at density 2 the
        // stroke is 4px and the gap is 6px.
        float stroke = 2 * density;
        float gap = 3 * density;
        // The smaller side sets the circle's size, so a view that is not square still gets a round
        // ring centred in it.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is drawn centred on its path, so the radius is pulled in by half the stroke to
        // keep the ring inside the view. For a 96px view at density 2 this gives 48 - 2 = 46.
        float ringRadius = size / 2f - stroke / 2f;
        // The picture sits inside the full stroke plus the gap; with the same numbers its radius
        // is 48 - 4 - 6 = 38.
        float imageRadius = size / 2f - stroke - gap;
        clipPath.reset();
        // Math.max stops a negative radius on a view that is too small, for example before layout
        // when the size is 0.
        clipPath.addCircle(cx, cy, Math.max(0, imageRadius), Path.Direction.CW);
        // The clip is saved and restored around the image alone, so the ring drawn after it is not
        // cut by the circle.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        rect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        ringPaint.setStrokeWidth(stroke);
        // Both paints are reused across draws, so the gradient left by UNCLICKED must be cleared
        // or it would override the solid colours set below.
        ringPaint.setShader(null);
        switch (status) {
            case UNCLICKED:
                // The gradient runs from the ring's bottom-left corner to its top-right, across
                // the full ring.
                ringPaint.setShader(new LinearGradient(rect.left, rect.bottom, rect.right, rect.top,
                        0xfffeda75, 0xffd62976, Shader.TileMode.CLAMP));
                canvas.drawOval(rect, ringPaint);
                break;
            case CLICKED:
                ringPaint.setColor(0xffc7c7c7);
                // CLICKED draws a thinner 1dp line; the next draw puts the normal width back at
                // the setStrokeWidth call above.
                ringPaint.setStrokeWidth(density);
                canvas.drawOval(rect, ringPaint);
                break;
            case LIVE:
            case ERRORSENDING:
                ringPaint.setColor(0xffed4956);
                canvas.drawOval(rect, ringPaint);
                break;
            case LOADING:
            case SENDINGSTORY:
                ringPaint.setColor(status == Status.LOADING ? 0xffd62976 : 0xff3897f0);
                for (int i = 0; i < 12; i++) {
                    // Twelve dashes of 18 degrees, placed every 30 degrees, leave twelve gaps of
                    // 12 degrees; adding angle turns the whole pattern as the animator runs.
                    canvas.drawArc(rect, angle + i * 30, 18, false, ringPaint);
                }
                break;
            case ADDSTORY:
                // The badge radius is a sixth of the size, so 16px for a 96px view.
                float badge = size / 6f;
                // Moving by 0.7 of the picture radius on both axes puts the badge's centre toward
                // the lower right, near the picture's edge.
                float bx = cx + imageRadius * 0.7f;
                float by = cy + imageRadius * 0.7f;
                badgePaint.setColor(Color.WHITE);
                // A white disc 1dp larger is drawn first, so it shows as a thin border around the
                // coloured disc.
                canvas.drawCircle(bx, by, badge + density, badgePaint);
                badgePaint.setColor(0xff3897f0);
                canvas.drawCircle(bx, by, badge, badgePaint);
                badgePaint.setColor(Color.WHITE);
                // Lines use the stroke width whatever the paint style, so this width sets the
                // thickness of the "+".
                badgePaint.setStrokeWidth(density * 1.5f);
                canvas.drawLine(bx - badge / 2, by, bx + badge / 2, by, badgePaint);
                canvas.drawLine(bx, by - badge / 2, bx, by + badge / 2, badgePaint);
                break;
            // NONE draws only the clipped picture, with no ring.
            default:
                break;
        }
    }
}
