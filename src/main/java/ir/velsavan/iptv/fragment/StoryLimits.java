/*
 * Holds the constants that limit how long a story video can be and how it is split into segments;
 * the class cannot be instantiated.
 */
package ir.velsavan.iptv.fragment;

/**
 * Length limits of story videos: a video is cut into segments of at most maxSegmentSeconds, at
 * most four of them, so no story video is longer than maxVideoDurationSeconds; a last segment of
 * minLastSegmentSeconds or less is folded into the others instead of getting a cell of its own.
 */
public final class StoryLimits {
    public static final int maxSegmentSeconds = 15;
    public static final int maxSegments = 4;
    /**
     * 15 × 4 gives 60 seconds in all.
     */
    public static final int maxVideoDurationSeconds = maxSegmentSeconds * maxSegments;
    public static final int minLastSegmentSeconds = 3;

    private StoryLimits() {
    }
}
