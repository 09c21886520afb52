/*
 * Draws a background over the full bounds and an icon on top of it. The icon can fill the bounds,
 * take a size from setIconSize, or keep its intrinsic size, and it is centred and then shifted by
 * the fixed left and top offsets. Intrinsic size, state, alpha and the colour filter are forwarded
 * to the two inner drawables. Either drawable may be null, and every method checks for it.
 */
package ir.jallavan.rghapp.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Two drawables drawn as one: a background that fills the bounds and an icon centred on it
 * (a floating button's shadow and picture, or the verified mark and its tick). The icon keeps
 * its own size unless setIconSize gives one, or setFullSize makes it fill the bounds too.
 */
public class MelvavioRefreshEvent extends Drawable {

    private final Drawable background;
    private final Drawable icon;
    private final int left;
    private final int top;
    /**
     * A value of 0 means no override: draw uses the icon's intrinsic width instead.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * When true, the icon's size and the left and top offsets are ignored.
     */
    private boolean fullSize;

    /** left and top move the icon from the centre, in pixels. */
    public MelvavioRefreshEvent(Drawable background, Drawable icon, int left, int top) {
        this.background = background;
        this.icon = icon;
        this.left = left;
        this.top = top;
    }

    public MelvavioRefreshEvent(Drawable background, Drawable icon) {
        this(background, icon, 0, 0);
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /** The icon fills the whole bounds, like the background. */
    public void setFullSize(boolean value) {
        fullSize = value;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getBackground() {
        return background;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            // The background takes the outer bounds again on every draw, so the composite can be
            // resized freely.
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (icon == null) {
            return;
        }
        if (fullSize) {
            icon.setBounds(bounds);
        } else {
            // A width set by setIconSize wins over the icon's intrinsic width.
            int w = iconWidth != 0 ? iconWidth : icon.getIntrinsicWidth();
            int h = iconHeight != 0 ? iconHeight : icon.getIntrinsicHeight();
            // Drawables with no intrinsic size report -1; such an icon is stretched to the bounds
            // along that axis.
            if (w <= 0) {
                w = bounds.width();
            }
            if (h <= 0) {
                h = bounds.height();
            }
            // Centres the icon, then applies the offsets. For bounds 0..100, a width of 24 and
            // left 0, x is 0 + 0 + 76 / 2 = 38, so the icon covers 38..62.
            int x = bounds.left + left + (bounds.width() - w) / 2;
            int y = bounds.top + top + (bounds.height() - h) / 2;
            icon.setBounds(x, y, x + w, y + h);
        }
        icon.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        // A background with a real size decides the composite's size. Otherwise the icon's
        // override or intrinsic size is used, and -1 means there is none.
        if (background != null && background.getIntrinsicWidth() > 0) {
            return background.getIntrinsicWidth();
        }
        return iconWidth != 0 ? iconWidth : (icon != null ? icon.getIntrinsicWidth() : -1);
    }

    @Override
    public int getIntrinsicHeight() {
        if (background != null && background.getIntrinsicHeight() > 0) {
            return background.getIntrinsicHeight();
        }
        return iconHeight != 0 ? iconHeight : (icon != null ? icon.getIntrinsicHeight() : -1);
    }

    @Override
    public boolean isStateful() {
        // Stateful if either part is, so the view forwards pressed and other states here.
        return (background != null && background.isStateful()) || (icon != null && icon.isStateful());
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        if (background != null) {
            // Uses |= so both parts always receive the new state. Either one changing makes the
            // composite redraw.
            changed |= background.setState(state);
        }
        if (icon != null) {
            changed |= icon.setState(state);
        }
        return changed;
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
        // Only the icon is tinted; the background keeps its own colours.
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the parts are, since the background may not cover the
        // bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
