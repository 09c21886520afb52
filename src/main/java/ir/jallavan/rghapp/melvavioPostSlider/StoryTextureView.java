/*
 * Holds the renderer of this view's surface in a protected field that subclasses fill in.
 * release() frees that renderer and clears the field, so a later surface can get a new one.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.view.TextureView;

/**
 * STAND-IN base of the story editor's texture views (the view whose SurfaceTexture a
 * {@link PostSliderView} renders into). It keeps the renderer made for its surface and releases
 * it with {@link #release()}.
 */
public class StoryTextureView extends TextureView {

    protected PostSliderView renderer;

    public StoryTextureView(Context context) {
        super(context);
    }

    /** Releases the renderer of this view's surface, if one was made. */
    public void release() {
        if (renderer != null) {
            renderer.release();
            // Clearing the field makes a second release do nothing. It also lets
            // VideoTextureView's null check build a fresh renderer for the next surface.
            renderer = null;
        }
    }
}
