/*
 * Gathers the filter settings in plain fields through chained setters. It copies them into a fresh
 * RGHFilter only when build runs, so the builder can be reused and later setter calls never reach
 * filters already built. Several setters have twins under another name that forward to the same
 * field.
 */
package ir.jallavan.rghapp;

/**
 * Builds the story editor's RGHFilter: media kind and orientation, an optional overlay picture,
 * the trim range and where and how large the media sits in the output. (The name is the one the
 * editor imports; the class is a filter builder.) Setters return the builder so calls can chain.
 */
public class ActionBarLayoutHost {

    /** A picture drawn over the media: its file and its size and place in the output. */
    public static class Overlay {
        public final String path;
        public final int width;
        public final int height;
        public final int x;
        public final int y;

        /**
         * Values are stored as given; nothing here checks that the path exists or that the size is
         * positive.
         */
        public Overlay(String path, int width, int height, int x, int y) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * All fields start at Java defaults (false, 0, null), so a build with no setter calls gives a
     * non-image filter with no overlay, no trim, zero output size, position 0,0 and no rotation.
     */
    private boolean imageMedia;
    private int orientation;
    private Overlay overlay;
    private boolean trimEnabled;
    private long trimStart;
    private long trimEnd;
    private int outputWidth;
    private int outputHeight;
    private int x;
    private int y;
    private float rotation;

    public ActionBarLayoutHost setImageMode(boolean imageMedia) {
        this.imageMedia = imageMedia;
        return this;
    }

    /** Same as {@link #setImageMode(boolean)}. */
    public ActionBarLayoutHost setImageMedia(boolean imageMedia) {
        return setImageMode(imageMedia);
    }

    /** The media's rotation in degrees (0, 90, 180 or 270). */
    public ActionBarLayoutHost setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Same as {@link #setOrientation(int)}. */
    public ActionBarLayoutHost setImageInfo(int orientation) {
        return setOrientation(orientation);
    }

    public ActionBarLayoutHost setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /** Keeps only start..end (ms) of a video; an empty range turns trimming off. */
    public ActionBarLayoutHost setTrim(long start, long end) {
        // Trimming is on only when end is strictly after start. setTrim(2000, 5000) keeps
        // 2000..5000, while setTrim(3000, 3000) or setTrim(5000, 2000) turns it off. The raw
        // bounds are still stored and copied into the filter either way.
        this.trimEnabled = end > start;
        this.trimStart = start;
        this.trimEnd = end;
        return this;
    }

    public ActionBarLayoutHost setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        return this;
    }

    public ActionBarLayoutHost setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public ActionBarLayoutHost setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /** A new filter with the settings made so far and no colour filter. */
    public RGHFilter build() {
        RGHFilter filter = new RGHFilter();
        filter.imageMedia = imageMedia;
        filter.orientation = orientation;
        // Without an overlay the filter's overlay fields are not written, so they keep whatever a
        // new RGHFilter starts with.
        if (overlay != null) {
            filter.overlayPath = overlay.path;
            filter.overlayWidth = overlay.width;
            filter.overlayHeight = overlay.height;
            filter.overlayX = overlay.x;
            filter.overlayY = overlay.y;
        }
        filter.trimEnabled = trimEnabled;
        filter.trimStart = trimStart;
        filter.trimEnd = trimEnd;
        // The output size and position go into the filter's scale and container-position fields,
        // which carry different names from the builder's.
        filter.outputScaleWidth = outputWidth;
        filter.outputScaleHeight = outputHeight;
        filter.xPosInContainer = x;
        filter.yPosInContainer = y;
        filter.rotationAngle = rotation;
        return filter;
    }

    /** Same as {@link #build()}. */
    public RGHFilter buildFilter() {
        return build();
    }
}
