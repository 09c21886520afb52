package ir.jallavan.rghapp.melvavioPostSlider;

/**
 * What a tag on a post's picture points to.
 */
public enum PostTagType {
    /** A page (person) of the photo network. */
    USER
}
