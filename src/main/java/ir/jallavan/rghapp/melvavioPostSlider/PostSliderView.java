/*
 * Keeps the state a media renderer is driven with, without drawing anything: a picture or media
 * path, the output size, the surface size, a Scene of filter values, geometry and play range, and
 * a Player play flag. Render requests only count while it is active and not released; queued
 * events run later on the main thread. sampleColor maps a point of the render surface onto the
 * picture and reports the colour to the registered StoryEditCallback; getPaintBitmap returns the
 * picture scaled to the output size.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import ir.jallavan.rghapp.GLSceneState;
import ir.jallavan.rghapp.RGHFilter;
import ir.jallavan.rghapp.StoryEditCallback;

/**
 * STAND-IN for the texture-surface renderer of the story editor (the GL thread that draws a
 * picture or video frame with filter and transform into a TextureView's SurfaceTexture). It is
 * not rebuilt: it keeps the scene the editor sets (filter values, media size, position,
 * rotation, play range), runs queued events on the main thread, and samples picked colours from
 * the picture it was given, so that the editor's code runs.
 */
public class PostSliderView {

    private final SurfaceTexture surface;
    private final Bitmap picture;
    private final String mediaPath;
    private final int outputWidth;
    private final int outputHeight;
    private final Scene scene = new Scene();
    private final Player player = new Player();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int renderWidth;
    private int renderHeight;
    /**
     * Counts render requests that were accepted; nothing else reads it.
     */
    private int renderCount;
    private boolean active = true;
    private boolean colorPickingMode;
    private StoryEditCallback editCallback;
    private boolean released;

    /** A picture renderer: the decoded picture, its path, EXIF orientation and output size. */
    public PostSliderView(SurfaceTexture surface, Bitmap picture, String mediaPath, int orientation, boolean mirrored, int outputWidth, int outputHeight) {
        this.surface = surface;
        this.picture = picture;
        this.mediaPath = mediaPath;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    /** A renderer for a media file given by path (a post slide or a video). */
    public PostSliderView(SurfaceTexture surface, String mediaPath, int outputWidth, int outputHeight) {
        this(surface, null, mediaPath, 0, false, outputWidth, outputHeight);
    }

    public void setSurfaceSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    /**
     * Requests after release() or while inactive are dropped without counting.
     */
    public void requestRender() {
        if (!released && active) {
            renderCount++;
        }
    }

    /**
     * The two flags do not change anything; both overloads behave like requestRender().
     */
    public void requestRender(boolean updateTexture, boolean waitForFrame) {
        requestRender();
    }

    public void requestUpdate() {
        requestRender();
    }

    /** Runs the event after the renderer's pending work (here: next on the main thread). */
    public void queueEvent(Runnable event) {
        // Events are posted to the main looper, so they run after the caller's current main-thread
        // work, in the order queued, even when queued from another thread.
        handler.post(event);
    }

    /**
     * Releasing pauses the player and blocks further render counts; the surface and picture are
     * not touched.
     */
    public void release() {
        released = true;
        player.pause();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setColorPickingMode(boolean enabled) {
        colorPickingMode = enabled;
    }

    public void setEditCallback(StoryEditCallback callback) {
        editCallback = callback;
    }

    /**
     * Both setters write the same field, so the callback set last receives colour picks.
     */
    public void setColorPickCallback(StoryEditCallback callback) {
        editCallback = callback;
    }

    /** Samples the picture at a point of the render surface and reports it to the callback. */
    public void sampleColor(int x, int y) {
        // With no decoded picture, the media file is decoded again on every call; a failed decode
        // or no path leaves the colour black.
        Bitmap source = picture != null ? picture : (mediaPath != null ? BitmapFactory.decodeFile(mediaPath) : null);
        int color = Color.BLACK;
        if (source != null && renderWidth > 0 && renderHeight > 0) {
            // Surface coordinates are scaled to picture pixels. For example, with a 1080x1920
            // surface and a 540x960 picture, the point (540, 960) samples pixel (270, 480); until
            // setSurfaceSize is called with positive sizes, the result is black.
            int bx = x * source.getWidth() / renderWidth;
            int by = y * source.getHeight() / renderHeight;
            // Points that fall outside the picture, such as negative touch coordinates, leave the
            // colour black instead of failing.
            if (bx >= 0 && by >= 0 && bx < source.getWidth() && by < source.getHeight()) {
                color = source.getPixel(bx, by);
            }
        }
        if (editCallback != null) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Hue is reported as whole degrees from 0 to 359 and saturation as a whole percentage
            // from 0 to 100; for example, pure red gives hue 0 and saturation 100.
            editCallback.onColorPickerResult(color, (int) hsv[0], (int) (hsv[1] * 100));
        }
    }

    /** The drawn picture at output size (the stand-in draws no filter, so it is the picture). */
    public Bitmap getPaintBitmap() {
        if (picture == null) {
            return null;
        }
        // The picture is stretched to the output size with filtering; the aspect ratio is not
        // kept. Each call creates a new bitmap when the sizes differ.
        return Bitmap.createScaledBitmap(picture, outputWidth, outputHeight, true);
    }

    public Player getPlayer() {
        return player;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * getScene, getRenderer and getMediaTransform all hand back the same Scene, so a change made
     * through one is seen through the others.
     */
    public Scene getRenderer() {
        return scene;
    }

    public Scene getMediaTransform() {
        return scene;
    }

    /** The play state of the renderer's media. */
    public static class Player {
        /**
         * A new player counts as playing until pause() or release() is called.
         */
        private boolean playing = true;

        public void pause() {
            playing = false;
        }

        public void resume() {
            playing = true;
        }

        public boolean isPlaying() {
            return playing;
        }
    }

    /** What is drawn: media path, filter values, geometry and play range. */
    public static class Scene {
        private final GLSceneState state = new GLSceneState();
        private String videoPath;
        private RGHFilter.FilterType filterType = RGHFilter.FilterType.None;
        private float saturation;
        private float contrast;
        private float brightness;
        private float saturationNext;
        private float contrastNext;
        private float brightnessNext;
        private int filterIndicator;
        private float filterOffset;

        public void setVideoPath(String path) {
            videoPath = path;
        }

        public GLSceneState getState() {
            // Callers get state.clone() rather than the held object, so changes they make to the
            // result do not reach this Scene; only the setters below do.
            return state.clone();
        }

        public GLSceneState getCurrentSceneState() {
            return getState();
        }

        /**
         * Writes the same fields as setEntitySize, setEntityPosition and setEntityRotation, so
         * whichever is called last decides the geometry.
         */
        public void setOutputTransform(int width, int height, int x, int y, float rotation) {
            state.mediaWidth = width;
            state.mediaHeight = height;
            state.mediaX = x;
            state.mediaY = y;
            state.mediaRotation = rotation;
        }

        public void setFilterType(RGHFilter.FilterType type) {
            filterType = type;
        }

        public void updateFilterInfo(int indicator, float offset) {
            filterIndicator = indicator;
            filterOffset = offset;
        }

        /**
         * The next values are held apart from the current ones set by setSaturation, setContrast
         * and setBrightness; nothing here copies one set into the other.
         */
        public void setNextAdjustments(float saturation, float contrast, float brightness) {
            saturationNext = saturation;
            contrastNext = contrast;
            brightnessNext = brightness;
        }

        public void setNextFilterValues(float saturation, float contrast, float brightness) {
            setNextAdjustments(saturation, contrast, brightness);
        }

        public void setPlaybackRange(long start, long end) {
            state.videoPlaybackStartTime = start;
            state.videoPlaybackEndTime = end;
        }

        public void setSaturation(float value) {
            saturation = value;
        }

        public void setContrast(float value) {
            contrast = value;
        }

        public void setBrightness(float value) {
            brightness = value;
        }

        public void setEntitySize(float width, float height) {
            state.mediaWidth = width;
            state.mediaHeight = height;
        }

        public void setSize(float width, float height) {
            setEntitySize(width, height);
        }

        public void setScale(float width, float height) {
            setEntitySize(width, height);
        }

        public void setEntityPosition(float x, float y) {
            state.mediaX = x;
            state.mediaY = y;
        }

        public void setPosition(float x, float y) {
            setEntityPosition(x, y);
        }

        public void setEntityRotation(float rotation) {
            state.mediaRotation = rotation;
        }

        public void setRotation(float rotation) {
            setEntityRotation(rotation);
        }
    }
}
