/*
 * A mutable pair of float dimensions; both fields are public, so any holder can change them after
 * the constructor has set them.
 */
package ir.jallavan.rghapp.components;

/**
 * A width and a height in pixels (the camera preview's size, for the crop of a captured photo).
 */
public class Size {
    public float width;
    public float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
