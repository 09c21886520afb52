/*
 * Adapts ScaleCallback to a typed listener: init hands createView the listener's onSizeChanged as
 * a method reference, and setSize passes straight to setValue.
 */
package storyeditor;

import android.app.Activity;

import app.melvavio.widgets.ScaleCallback;

/**
 * The brush-size slider of the story editor's drawing tools: the same vertical slider as the
 * text size one ({@link ScaleCallback}), its value being the brush size (0..1).
 */
public class BrushSizeSlider extends ScaleCallback {

    /** Hears the brush size while the knob is dragged. */
    public interface Listener {
        void onSizeChanged(float size);
    }

    public void init(Activity activity, Listener listener, int heightDp, boolean background) {
        // The method reference binds this listener object, so a null listener throws
        // NullPointerException here.
        createView(activity, listener::onSizeChanged, heightDp, background);
    }

    public void setSize(float size) {
        setValue(size);
    }
}
