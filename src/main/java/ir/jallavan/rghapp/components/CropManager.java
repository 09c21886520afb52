/*
 * Holds the composer's crop frame in one shared instance and writes crop data into photo entries.
 * The composer calls setActualRect and setCameraMode while a picture is shown, reads getCropArea,
 * and calls reset when it starts over. resetState and applyState are static and change only the
 * entry passed to them. The viewport is a square whose side is the display width in pixels.
 */
package ir.jallavan.rghapp.components;

import android.graphics.RectF;

import ir.jallavan.messenger.AndroidUtilities;

import org.jallavan.messenger.RGHMediaHelper;

/**
 * Keeps the crop frame of the post composer: the square viewport (as wide as the screen) and the
 * part of it that the picture being posted fills. The composer sets it from the preview or from
 * the camera, and stores it in the picture's crop state when it goes on to the editor.
 */
public class CropManager {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one state.
     */
    private static final CropManager instance = new CropManager();

    private final RectF cropArea = new RectF();
    private boolean initialized;
    private boolean cameraMode;

    public static CropManager getInstance() {
        return instance;
    }

    /** The viewport's width: the screen's width. */
    public static float getViewportWidth() {
        return AndroidUtilities.displayMetrics.widthPixels;
    }

    /** The viewport is square. */
    public static float getViewportHeight() {
        return getViewportWidth();
    }

    /** Whether a crop area was set since the composer opened. */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isCameraMode() {
        return cameraMode;
    }

    /** True while the picture comes from the camera (its area is the camera preview's). */
    public void setCameraMode(boolean value) {
        cameraMode = value;
    }

    /** A copy of the current crop area. */
    public RectF getCropArea() {
        // Returns a copy, so callers can change the rectangle without moving the stored area.
        return new RectF(cropArea);
    }

    /** Sets the crop area; an empty rectangle (right <= left or bottom <= top) is ignored. */
    public void setActualRect(float left, float top, float right, float bottom) {
        // An empty or inverted rectangle leaves both the previous area and the initialized flag
        // untouched.
        if (right <= left || bottom <= top) {
            return;
        }
        cropArea.set(left, top, right, bottom);
        initialized = true;
    }

    /** Forgets the crop area (the composer closed or starts with a new picture). */
    public void reset() {
        cropArea.setEmpty();
        initialized = false;
        // Camera mode is cleared too, so a new session starts outside camera mode until
        // setCameraMode is called.
        cameraMode = false;
    }

    /** Gives the picture an unzoomed, uncropped state. */
    public static void resetState(RGHMediaHelper.PhotoEntry entry) {
        entry.cropState = new RGHMediaHelper.CropState();
        if (entry.editedInfo == null) {
            // A missing EditedInfo is created first, so the transform fields below can be written.
            entry.editedInfo = new utils.EditedInfo();
        }
        entry.editedInfo.cropTransform.scale = 1.0f;
        entry.editedInfo.cropTransform.translateX = 0;
        entry.editedInfo.cropTransform.translateY = 0;
    }

    /**
     * Stores a crop in the picture: zoom scale, and an area of widthRatio x heightRatio of a
     * width x height picture, centred in the viewport.
     */
    public static void applyState(RGHMediaHelper.PhotoEntry entry, float scale, float widthRatio, float heightRatio,
                                  float width, float height) {
        if (entry.editedInfo == null) {
            entry.editedInfo = new utils.EditedInfo();
        }
        entry.editedInfo.cropTransform.scale = scale;
        float w = width * widthRatio;
        float h = height * heightRatio;
        float left = (getViewportWidth() - w) / 2.0f;
        float top = (getViewportHeight() - h) / 2.0f;
        // cropState must already exist on the entry, for example from resetState. The frame gets
        // the zoom clamped to at least 1, while cropTransform keeps the raw scale. With a
        // 1080-pixel screen, a 1000 x 800 picture and ratios 1 and 0.5, w is 1000 and h is 400,
        // which gives the rectangle 40, 340, 1040, 740.
        entry.cropState.setState(new RectF(left, top, left + w, top + h), Math.max(1.0f, scale), 0.0f, false);
    }
}
