/*
 * Declares the four calls a listener implements: a colour pick, given as ARGB plus hue and
 * saturation, and each lifecycle step as it happens.
 */
package ir.jallavan.rghapp;

/**
 * What the story editor and its sticker pages hear from the renderers and from the editor's own
 * life cycle: a colour picked from the media, and pause, resume and destroy.
 */
public interface StoryEditCallback {

    /** A colour sampled from the rendered media, with its hue and saturation. */
    void onColorPickerResult(int argb, int hue, int sat);

    void onPause();

    void onResume();

    void onFragmentDestroy();
}
