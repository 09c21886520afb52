/*
 * Holds plain mutable fields with no checks of their own. Nothing here keeps endTime after
 * startTime, or keeps the result size within the original size.
 */
package video;

import android.graphics.RectF;

/**
 * How a story video is to be converted before upload: the source and its size, the span to keep
 * (ms), and the output size, frame rate and bit rate.
 */
public class VideoEditedInfo {
    public String originalPath;
    public int originalWidth;
    public int originalHeight;
    public int resultWidth;
    public int resultHeight;
    public int framerate;
    public int bitrate;
    public boolean needConvert;
    public boolean muted;
    public long startOffset;
    /** The part of the frame to keep, or null for the whole frame. */
    public RectF cropState;
    /**
     * The kept span is in milliseconds, while estimatedDuration is in microseconds, so a 3,000 ms
     * span corresponds to 3,000,000 µs.
     */
    public long startTime;
    public long endTime;
    /** Expected length of the result in microseconds. */
    public long estimatedDuration;
}
