/*
 * Holds the path and pixel size of a JPEG that ImageLoader saved.
 */
package ir.jallavan.rghapp;

/**
 * A picture that ImageLoader scaled and wrote to the device: the uploaders read the file at path
 * and send its bytes.
 */
public class ImageFile {
    public String path;
    /**
     * Pixel size after scaling, not the size of the source bitmap.
     */
    public int width;
    public int height;

    public ImageFile(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }
}
