/*
 * Acts as a GLSurfaceView.Renderer for the story editor. The surface callbacks only set the clear
 * colour, record the surface size in static fields and clear each frame. Setters record the filter
 * values, media geometry, play range and player. Geometry and play range go into one GLSceneState,
 * which getCurrentSceneState hands out as a copy. getPixelColor answers colour picks by decoding
 * the image file and mapping the point through the stored position and size, then reports the
 * result to the listener. The held player can be paused, resumed and released here.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the story editor's OpenGL media renderer (the shader pipeline that draws the
 * picture or video frame with the colour filter, scale, position and rotation). The renderer is
 * not rebuilt: this class keeps the state the editor hands it (filter values, media geometry,
 * play range, player), clears the surface when a frame is asked for, and answers colour picks
 * from the picture file itself, so that the editor's code runs.
 */
public class GLMediaRenderer implements GLSurfaceView.Renderer {

    /** Size in pixels of the last surface the renderer drew on (read to scale overlay positions). */
    public static int screenWidth = 1;
    /**
     * Static, so the surface last resized by any renderer sets it. onSurfaceChanged keeps both
     * values at least 1, so dividing by them is never division by zero.
     */
    public static int screenHeight = 1;

    private final Context context;
    private final String mediaPath;
    private final boolean imageMedia;
    /**
     * The single target of setMediaCoordinationInfo, setScale, setMediaPosition, setMediaRotation
     * and setVideoTimeLimit.
     */
    private final GLSceneState sceneState = new GLSceneState();
    private RGHFilter.FilterType filterType = RGHFilter.FilterType.None;
    private float saturation;
    private float contrast;
    private float brightness;
    private float saturationNext;
    private float contrastNext;
    private float brightnessNext;
    private int filterIndicator;
    private float filterOffset;
    private int maxScreenWidth;
    private GLSurfaceView surfaceView;
    private SimpleExoPlayer player;
    private StoryEditCallback colorPickerListener;
    private boolean colorPickingMode;

    public GLMediaRenderer(Context context, String mediaPath, boolean imageMedia) {
        this.context = context;
        this.mediaPath = mediaPath;
        this.imageMedia = imageMedia;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Opaque black, so each cleared frame is black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Clamped to 1 for the static fields only; the viewport below takes the raw size.
        screenWidth = Math.max(1, width);
        screenHeight = Math.max(1, height);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears the colour buffer; nothing else is drawn.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** The pager moved between two filters: the indicator of the left one and the blend offset. */
    public void updateFilterInfo(int indicator, float offset) {
        filterIndicator = indicator;
        filterOffset = offset;
    }

    public GLSceneState getCurrentSceneState() {
        // Hands out a copy, so later setter calls never change a state a segment has already
        // taken.
        return sceneState.clone();
    }

    public void setFilterType(RGHFilter.FilterType type) {
        filterType = type;
    }

    public RGHFilter.FilterType getFilterType() {
        return filterType;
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

    public void setNextFilterValues(float saturation, float contrast, float brightness) {
        saturationNext = saturation;
        contrastNext = contrast;
        brightnessNext = brightness;
    }

    public void setMaxScreenWidth(int width) {
        maxScreenWidth = width;
    }

    public void setGlSurfaceView(GLSurfaceView view) {
        surfaceView = view;
    }

    /** Output size and position in the container, and rotation, from the filter. */
    public void setMediaCoordinationInfo(int width, int height, int x, int y, float rotation) {
        sceneState.mediaWidth = width;
        sceneState.mediaHeight = height;
        sceneState.mediaX = x;
        sceneState.mediaY = y;
        sceneState.mediaRotation = rotation;
    }

    public void setVideoTimeLimit(long start, long end) {
        sceneState.videoPlaybackStartTime = start;
        sceneState.videoPlaybackEndTime = end;
    }

    public void setExoMediaPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /**
     * Writes the same width and height as setMediaCoordinationInfo, so whichever of the two runs
     * last wins.
     */
    public void setScale(float width, float height) {
        sceneState.mediaWidth = width;
        sceneState.mediaHeight = height;
    }

    public void setMediaPosition(float x, float y) {
        sceneState.mediaX = x;
        sceneState.mediaY = y;
    }

    public void setMediaRotation(float rotation) {
        sceneState.mediaRotation = rotation;
    }

    public void setColorPickingMode(boolean enabled) {
        colorPickingMode = enabled;
    }

    public void setColorPickerListener(StoryEditCallback listener) {
        colorPickerListener = listener;
    }

    /**
     * Reads the colour at a screen point of the media. The stand-in samples the picture file at
     * the matching place of the media's frame; a video or a point outside gives black.
     */
    public void getPixelColor(int x, int y) {
        int color = Color.BLACK;
        // Only a picture with a path and a positive media size is sampled; a video always reports
        // black.
        if (imageMedia && mediaPath != null && sceneState.mediaWidth > 0 && sceneState.mediaHeight > 0) {
            // Decodes the whole file again on every pick.
            Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
            if (bitmap != null) {
                float left = sceneState.mediaX;
                float top = sceneState.mediaY;
                // Example: media at x 100 with width 500 over a bitmap 1000 wide, touched at x
                // 350: (350 - 100) / 500 * 1000 = column 500.
                int bx = (int) ((x - left) / sceneState.mediaWidth * bitmap.getWidth());
                int by = (int) ((y - top) / sceneState.mediaHeight * bitmap.getHeight());
                // Points right of or below the media give indexes at or beyond the bitmap size and
                // stay black. The int cast truncates toward zero, so a point less than one column
                // left of the media still maps to column 0.
                if (bx >= 0 && by >= 0 && bx < bitmap.getWidth() && by < bitmap.getHeight()) {
                    color = bitmap.getPixel(bx, by);
                }
            }
        }
        if (colorPickerListener != null) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Hue is whole degrees from 0 to 359 and saturation a whole percent from 0 to 100;
            // pure red, for example, reports hue 0 and saturation 100.
            colorPickerListener.onColorPickerResult(color, (int) hsv[0], (int) (hsv[1] * 100));
        }
    }

    public void pauseMediaPlayback() {
        if (player != null) {
            // The player's own pause: playback stops and the position is kept.
            player.setPlayWhenReady(false);
        }
    }

    public void resumeMediaPlayback() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /** Releases the player; with release the surface view is dropped as well. */
    public void destroyGLComponents(boolean release) {
        if (player != null) {
            player.release();
            // Cleared so later pause, resume or release calls do nothing.
            player = null;
        }
        if (release) {
            // Without release the surface view stays referenced and only the player goes.
            surfaceView = null;
        }
    }
}
