/*
 * A plain mutable holder for one stored picture size: pixel dimensions, byte count and local path,
 * all set directly by callers.
 */
package ir.jallavan.rghapp;

/**
 * One stored size of a picture that a message carries (the full image or its thumbnail): its
 * pixel size, byte size and the local file it is or will be saved in.
 */
public class MediaAttachment {

    /**
     * Pixel dimensions of this stored size.
     */
    public int width;
    public int height;
    /** Size of the file in bytes. */
    public int size;
    /** Local file path. */
    public String path;

    public MediaAttachment() {
    }
}
