/*
 * A mutable pair of ints with no logic.
 */
package ir.jallavan.rghapp.components;

/**
 * A width and height in pixels that a layout pass works out; the post grid keeps one for its
 * extra layout space.
 */
public class LayoutSize {
    public int width;
    public int height;
}
