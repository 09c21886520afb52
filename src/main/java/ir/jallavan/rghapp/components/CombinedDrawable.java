package ir.jallavan.rghapp.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws an icon centred on a background drawable (a shadow, a circle), so a round button can
 * carry both in one background. The icon keeps its own size unless setIconSize gives one.
 */
public class CombinedDrawable extends Drawable implements Drawable.Callback {

    private final Drawable background;
    private final Drawable icon;
    private final int offsetX;
    private final int offsetY;
    private int iconWidth;
    private int iconHeight;

    public CombinedDrawable(Drawable background, Drawable icon, int offsetX, int offsetY) {
        this.background = background;
        this.icon = icon;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (background != null) {
            background.setCallback(this);
        }
        if (icon != null) {
            icon.setCallback(this);
        }
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getBackground() {
        return background;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        if (background != null) {
            changed |= background.setState(state);
        }
        if (icon != null) {
            changed |= icon.setState(state);
        }
        return changed;
    }

    @Override
    public boolean isStateful() {
        return (background != null && background.isStateful()) || (icon != null && icon.isStateful());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (icon != null) {
            int w = iconWidth > 0 ? iconWidth : icon.getIntrinsicWidth();
            int h = iconHeight > 0 ? iconHeight : icon.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                w = bounds.width();
                h = bounds.height();
            }
            int x = bounds.centerX() - w / 2 + offsetX;
            int y = bounds.centerY() - h / 2 + offsetY;
            icon.setBounds(x, y, x + w, y + h);
            icon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : iconWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : iconHeight;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
