/*
 * A mutable x and y pair in floats; the no-argument constructor leaves both at 0.
 */
package ir.jallavan.rghapp.components;

/**
 * A point on a post's picture where a person is tagged, in the picture's own coordinates.
 */
public class TagPoint {
    public float x;
    public float y;

    public TagPoint() {
    }

    public TagPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
