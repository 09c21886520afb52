/*
 * Shows one PhotoEntry in a black square: a photo in a centre-cropped ImageView, or a video
 * through a TextureView and a looping VideoPlayer made for that entry. setPhotoEntry always clears
 * first, so at most one player and one texture view exist at a time. It ends by resetting the
 * shared CropManager to the full square. The header reads photoEntry and videoPlayer to decide
 * whether to show its play mark. onPause only pauses the player; clear and onDestroy release it
 * and remove its view.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.CropManager;
import ir.velsavan.iptv.helper.BitmapUtils;
import org.jallavan.messenger.RGHMediaHelper;
import playback.VideoPlayer;

/**
 * The square preview at the top of the post composer: the picked photo, or the picked video
 * playing in a loop. The crop frame is the whole square until the user changes it.
 */
class AddPostHeaderMediaView extends FrameLayout {

    /** A tap on the preview. */
    interface Delegate {
        void onMediaClick();
    }

    /** The picture shown, or null before one is picked. */
    RGHMediaHelper.PhotoEntry photoEntry;
    private final ImageView imageView;
    private TextureView textureView;
    private VideoPlayer videoPlayer;
    private Delegate delegate;

    AddPostHeaderMediaView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            // A tap on an empty preview is not passed on.
            if (delegate != null && photoEntry != null) {
                delegate.onMediaClick();
            }
        });
    }

    void setDelegate(Delegate value) {
        delegate = value;
    }

    RGHMediaHelper.PhotoEntry getCurrentObject() {
        return photoEntry;
    }

    /** The player of the video shown, or null when a photo (or nothing) is shown. */
    VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /** Shows the entry: a photo decoded to the screen's width, or a video that starts playing. */
    void setPhotoEntry(RGHMediaHelper.PhotoEntry entry) {
        // Releases any earlier player and texture view before a new entry, even a null one, is
        // shown.
        clear();
        photoEntry = entry;
        if (entry == null) {
            return;
        }
        if (entry.isVideo) {
            textureView = new TextureView(getContext());
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            videoPlayer = new VideoPlayer(getContext());
            videoPlayer.setTextureView(textureView);
            videoPlayer.setLooping(true);
            videoPlayer.setVideoSource(Uri.fromFile(new File(entry.path)), "other");
            videoPlayer.play();
        } else {
            // Decoded once and cached on the entry, within a square the width of the screen
            // (1080x1080 bounds on a 1080-pixel screen). Camera shots arrive with a bitmap and
            // skip this step. imagePath is used before path when it is set.
            if (entry.bitmap == null) {
                int size = AndroidUtilities.displayMetrics.widthPixels;
                entry.bitmap = BitmapUtils.decodeScaledBitmap(entry.imagePath != null ? entry.imagePath : entry.path, size, size, false);
            }
            imageView.setImageBitmap(entry.bitmap);
        }
        resetCrop();
    }

    /** The crop frame becomes the whole square and the picture loses its zoom. */
    void resetCrop() {
        // The crop rectangle spans from 0 to the viewport width on both axes, with camera mode
        // off. The per-entry state is reset only when an entry is shown.
        float side = CropManager.getViewportWidth();
        CropManager.getInstance().setCameraMode(false);
        CropManager.getInstance().setActualRect(0, 0, side, side);
        if (photoEntry != null) {
            CropManager.resetState(photoEntry);
        }
    }

    /** Removes what is shown and stops its video. */
    void clear() {
        photoEntry = null;
        // Clears the old photo so it does not stay behind a new video or an empty preview.
        imageView.setImageBitmap(null);
        releasePlayer();
    }

    void onPause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    void onDestroy() {
        clear();
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            // Nulled so getVideoPlayer returns null and the header treats the video as not
            // playing.
            videoPlayer = null;
        }
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square like the capture page's preview: the height always equals the width.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

}
