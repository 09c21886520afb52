/*
 * Shows a black page with a square preview area, a round shutter button and a
 * camera-and-microphone prompt that can cover both. A shutter click goes through onShutterClick.
 * In VIDEO or RECORDING mode it switches between those two modes. In PHOTO mode it draws the
 * preview into a bitmap, writes it to the cache and hands a PhotoEntry to the Delegate. A long
 * press in PHOTO mode asks the Delegate for the video tab instead. The owning fragment drives
 * onPause, onResume and onDestroy, and onDestroy ends any recording before telling the Delegate
 * the capture closed.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.Size;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.BitmapUtils;
import org.jallavan.messenger.RGHMediaHelper;

/**
 * Stand-in for the composer's camera page (the camera device and its preview, which this tree
 * does not drive): a square preview area and a shutter button. In photo mode the shutter takes the
 * preview's frame as the picture, saved as a JPEG file, and hands it to the composer like a camera
 * shot; in video mode it starts and stops a recording state (no video is written). While the
 * camera or microphone may not be used, a permission prompt covers the page.
 */
class AddPostCaptureLayout extends FrameLayout {

    /** The page's mode: taking photos, ready to record, or recording. */
    enum CaptureState {
        PHOTO,
        VIDEO,
        RECORDING
    }

    /** What the composer hears: a photo was taken, the video tab was asked for, the camera closed. */
    interface Delegate {
        void onPhotoCaptured(RGHMediaHelper.PhotoEntry photoEntry);

        void onVideoTabRequested();

        void onCaptureClosed();
    }

    private final AddPostFragment fragment;
    private final FrameLayout previewView;
    final View shutterButton;
    private final AddPostPermissionView permissionView;
    /**
     * Starts in PHOTO. setCaptureState is the only writer shown, so the shutter's selected look
     * always follows this field.
     */
    private CaptureState captureState = CaptureState.PHOTO;
    private Delegate delegate;

    AddPostCaptureLayout(Context context, AddPostFragment fragment) {
        super(context);
        this.fragment = fragment;
        setBackgroundColor(0xff000000);

        previewView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Replaces whatever height the parent offers with the width, so the preview is
                // always square; a page 1080 pixels wide gets a 1080x1080 preview.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
            }
        };
        previewView.setBackgroundColor(0xff202020);
        // The -1 and -2 match Android's MATCH_PARENT and WRAP_CONTENT; the square onMeasure above
        // settles the real height.
        addView(previewView, LayoutHelper.createFrame(-1, -2, Gravity.TOP));

        shutterButton = new View(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(0xffffffff);
        // A white disc inside a 6dp grey ring.
        ring.setStroke(AndroidUtilities.dp(6), 0xffdbdbdb);
        shutterButton.setBackground(ring);
        shutterButton.setOnClickListener(v -> onShutterClick());
        // Returning true in PHOTO mode consumes the press, so the click does not also take a
        // photo. In the other modes false lets the normal click run when the finger lifts.
        shutterButton.setOnLongClickListener(v -> {
            if (captureState == CaptureState.PHOTO && delegate != null) {
                delegate.onVideoTabRequested();
                return true;
            }
            return false;
        });
        addView(shutterButton, LayoutHelper.createFrame(72, 72, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 24));

        permissionView = new AddPostPermissionView(context, new AddPostPermissionView.PermissionType[]{
                AddPostPermissionView.PermissionType.CAMERA, AddPostPermissionView.PermissionType.AUDIO},
                this::requestPermissions);
        // Hidden until showPermissionView(true). It is added last, so it draws over the preview
        // and the shutter and takes their touches.
        permissionView.setVisibility(GONE);
        addView(permissionView, LayoutHelper.createFrame(-1, -1));
    }

    void setCaptureLayoutDelegate(Delegate value) {
        delegate = value;
    }

    CaptureState getCaptureState() {
        return captureState;
    }

    /** Sets the mode; the shutter shows itself pressed while recording. */
    void setCaptureState(CaptureState state) {
        captureState = state;
        shutterButton.setSelected(state == CaptureState.RECORDING);
    }

    /** The preview's size in pixels (a square of the page's width before it is laid out). */
    Size getCameraViewSize() {
        // Before layout the width is 0, so it falls back to the display width, and the height
        // falls back to that width, matching the square from onMeasure. On a 1080-pixel screen an
        // unmeasured preview reports 1080x1080.
        int width = previewView.getWidth() > 0 ? previewView.getWidth() : AndroidUtilities.displayMetrics.widthPixels;
        int height = previewView.getHeight() > 0 ? previewView.getHeight() : width;
        return new Size(width, height);
    }

    void showPermissionView(boolean show) {
        permissionView.setVisibility(show ? VISIBLE : GONE);
        // The shutter is disabled while the prompt shows; onShutterClick checks the prompt again
        // for direct calls.
        shutterButton.setEnabled(!show);
    }

    /** Shows the prompt and asks the system for the camera and the microphone. */
    void showPermissionRequest() {
        showPermissionView(true);
        requestPermissions();
    }

    private void requestPermissions() {
        fragment.requestPermissionsFor(new AddPostPermissionView.PermissionType[]{
                AddPostPermissionView.PermissionType.CAMERA, AddPostPermissionView.PermissionType.AUDIO});
    }

    /**
     * Photo mode: the preview's frame becomes the picture. Video mode: starts recording;
     * recording: stops it.
     */
    void onShutterClick() {
        // This method is package-private and can be called without the button, so the disabled
        // shutter alone does not block it.
        if (permissionView.getVisibility() == VISIBLE) {
            return;
        }
        if (captureState == CaptureState.VIDEO) {
            setCaptureState(CaptureState.RECORDING);
            return;
        }
        if (captureState == CaptureState.RECORDING) {
            setCaptureState(CaptureState.VIDEO);
            return;
        }
        Size size = getCameraViewSize();
        // The bitmap has the size from getCameraViewSize, and draw renders the preview with its
        // children into it.
        Bitmap frame = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888);
        previewView.draw(new Canvas(frame));
        String path = BitmapUtils.saveBitmapToCache(frame);
        // A null path means the save failed; the frame is then dropped and nothing is reported.
        if (path == null || delegate == null) {
            return;
        }
        // Bucket and image id 0, the time in seconds and a photo flag, so keyOf gives 0 for every
        // camera shot.
        RGHMediaHelper.PhotoEntry entry = new RGHMediaHelper.PhotoEntry(0, 0, System.currentTimeMillis() / 1000, path, 0, false);
        // Keeping the bitmap on the entry lets AddPostHeaderMediaView.setPhotoEntry show it
        // without decoding the saved file again.
        entry.bitmap = frame;
        delegate.onPhotoCaptured(entry);
    }

    /** The preview stops while the page is not shown (a recording ends with it). */
    void onPause() {
        // Only RECORDING is changed: it falls back to VIDEO, and PHOTO and VIDEO stay as they are.
        if (captureState == CaptureState.RECORDING) {
            setCaptureState(CaptureState.VIDEO);
        }
    }

    void onResume() {
        // The stand-in preview is a plain view: nothing to restart.
    }

    void onDestroy() {
        // Ends a recording first, so the Delegate never hears of a close while the state is still
        // RECORDING.
        onPause();
        if (delegate != null) {
            delegate.onCaptureClosed();
        }
    }
}
