/*
 * Plain mutable holder whose fields are all public and unchecked, so whoever fills it must keep
 * values such as the trim range and the sizes consistent.
 */
package media;

/**
 * How a video was edited before sending (trim range, output size and quality), kept with the
 * local message so an interrupted conversion or upload can be redone the same way.
 */
public class MessageObject {
    public String originalPath;
    /** Trim range in microseconds; -1 means not trimmed. */
    public long startTime = -1;
    /**
     * Same unit as startTime; -1 leaves the end untrimmed, and duration then gives the length.
     */
    public long endTime = -1;
    public int originalWidth;
    public int originalHeight;
    /**
     * Output frame size after conversion, as opposed to originalWidth and originalHeight of the
     * source.
     */
    public int resultWidth;
    public int resultHeight;
    public int rotationValue;
    public int framerate;
    public int bitrate;
    public long estimatedDuration;
    public boolean muted;
    public boolean needConvert;
    /** The conversion queue (app.video.VideoConverter) keys its task and its events by id and account. */
    public int id;
    public int currentAccount;
    /** Length in milliseconds, used when no trim end is set. */
    public long duration;
    /** Sent as it is: the queue reports the source path as the result. */
    public boolean skipConversion;
    /** Percent done, as the queue last reported it. */
    public float progress;
}
