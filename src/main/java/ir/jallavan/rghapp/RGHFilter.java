/*
 * Holds a story's chosen filter plus its media and overlay placement values as plain fields.
 * setFilterType keeps filterType, reverseOrder and nextType matched. The getters give a renderer
 * the saturation, contrast and brightness of both filters. The placement fields are
 * package-private: code in this package fills them and the getters read them. clone copies every
 * field.
 */
package ir.jallavan.rghapp;

/**
 * The colour filter and placement chosen in the story editor, handed to the renderers and stored
 * with the story for the upload. A filter type stands for a saturation, contrast and brightness
 * triple; the "next" values are those of the neighbouring filter in the swipe direction, so a
 * renderer can blend the two while the user swipes between them.
 */
public class RGHFilter implements Cloneable {

    /** Size of the rendered story, 9:16. */
    public static final int OUTPUT_WIDTH = 720;
    public static final int OUTPUT_HEIGHT = 1280;

    /** The filters in swipe order, each with its saturation, contrast and brightness. */
    public enum FilterType {
        None(1f, 1f, 0f),
        BlackAndWhite(0f, 1.1f, 0f),
        Greish(0.45f, 0.9f, 0.03f),
        Happy(1.35f, 1.05f, 0.06f),
        Dark(0.9f, 1.2f, -0.12f),
        BuenosAires(1.2f, 1.1f, 0.02f),
        Tokyo(0.8f, 1.15f, -0.03f),
        Menegol(1.15f, 1.25f, -0.06f),
        Cold(0.85f, 1.0f, 0.01f),
        Pinky(1.25f, 0.95f, 0.05f),
        Sepia(0.3f, 1.05f, 0.02f);

        public final float saturation;
        public final float contrast;
        public final float brightness;

        FilterType(float saturation, float contrast, float brightness) {
            this.saturation = saturation;
            this.contrast = contrast;
            this.brightness = brightness;
        }

        /** The neighbouring filter, wrapping around: the previous one when reverse. */
        public FilterType neighbour(boolean reverse) {
            FilterType[] all = values();
            // Stepping forward by length-1 and taking the remainder moves back one place without a
            // negative index. With 11 filters, None (0) reversed gives (0+10)%11 = 10, which is
            // Sepia. Sepia forward gives (10+1)%11 = 0, which wraps back to None.
            int step = reverse ? all.length - 1 : 1;
            return all[(ordinal() + step) % all.length];
        }
    }

    private FilterType filterType = FilterType.None;
    /**
     * Starts as None's forward neighbour, BlackAndWhite, which is what setFilterType(None, false)
     * would also give.
     */
    private FilterType nextType = FilterType.None.neighbour(false);
    /** True when the user swipes backwards, so the "next" filter is the previous one. */
    public boolean reverseOrder;
    /** The pager indicator the filter was chosen at, so the same page can be shown again. */
    public int filterUiIndicator;

    /**
     * These fields have no checks here; code in this package writes them and the getters below
     * only read them.
     */
    boolean imageMedia;
    int orientation;
    String overlayPath;
    int overlayWidth;
    int overlayHeight;
    int overlayX;
    int overlayY;
    boolean trimEnabled;
    long trimStart;
    long trimEnd;
    int outputScaleWidth;
    int outputScaleHeight;
    int xPosInContainer;
    int yPosInContainer;
    float rotationAngle;

    public void setFilterType(FilterType type, boolean reverse) {
        // A null type falls back to None, and nextType is worked out again here. Assigning
        // reverseOrder directly leaves nextType pointing the old way.
        filterType = type == null ? FilterType.None : type;
        reverseOrder = reverse;
        nextType = filterType.neighbour(reverse);
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public float getSaturation() {
        return filterType.saturation;
    }

    public float getContrast() {
        return filterType.contrast;
    }

    public float getBrightness() {
        return filterType.brightness;
    }

    public float getSaturationNext() {
        // Example: with BlackAndWhite chosen forward, the next filter is Greish, so saturation
        // goes from 0 (getSaturation) toward 0.45 (getSaturationNext).
        return nextType.saturation;
    }

    public float getContrastNext() {
        return nextType.contrast;
    }

    public float getBrightnessNext() {
        return nextType.brightness;
    }

    public boolean isImageMedia() {
        return imageMedia;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getOverlayPath() {
        return overlayPath;
    }

    public boolean isTrimEnabled() {
        return trimEnabled;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public int getOutputScaleWidth() {
        return outputScaleWidth;
    }

    public int getOutputScaleHeight() {
        return outputScaleHeight;
    }

    public int getxPosInContainer() {
        return xPosInContainer;
    }

    public int getyPosInContainer() {
        return yPosInContainer;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    @Override
    public RGHFilter clone() {
        try {
            // A shallow copy is complete here: every field is a primitive, an enum constant or a
            // String, so nothing mutable is shared.
            return (RGHFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
