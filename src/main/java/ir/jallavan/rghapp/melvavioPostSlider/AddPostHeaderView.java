/*
 * Stacks the square media preview, a centred play mark, a multi-select button at the bottom right
 * and a gallery permission prompt that covers them all, in that drawing order. Button and prompt
 * taps go to the Delegate. Picture changes and lifecycle calls go to the AddPostHeaderMediaView,
 * and each is followed by updateState, so the play mark tracks whether the current video's player
 * is playing. The prompt's visibility decides whether the multi-select button may show.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;
import org.jallavan.messenger.RGHMediaHelper;

/**
 * The composer's top row: the square preview of the picked picture with a play mark for videos,
 * the multi-select button, and, while the gallery may not be read, the prompt asking for it.
 */
class AddPostHeaderView extends FrameLayout {

    /** The header's buttons: the permission prompt and the multi-select toggle. */
    interface Delegate {
        void onPermissionRequest();

        void onMultiSelectClick();
    }

    /** The play mark over a paused video. */
    static class PlayButton extends ImageView {
        PlayButton(Context context) {
            super(context);
            // Hidden until setPlayIconVisible shows it.
            setImageResource(R.drawable.melvavio_video_shutter_icon);
            setScaleType(ScaleType.CENTER);
            setVisibility(GONE);
        }

        /** Shows or hides the mark, fading it when animated. */
        void setPlayIconVisible(boolean visible, boolean animated) {
            if (visible) {
                setVisibility(VISIBLE);
                // An animated show always fades in from 0 to full over 150 ms.
                if (animated) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(150).start();
                } else {
                    setAlpha(1f);
                }
            } else if (animated && getVisibility() == VISIBLE) {
                animate().alpha(0f).setDuration(150).withEndAction(() -> setVisibility(GONE)).start();
            } else {
                setVisibility(GONE);
            }
        }
    }

    private final AddPostHeaderMediaView mediaView;
    private final PlayButton playButton;
    final TextView multiSelectButton;
    private final AddPostPermissionView permissionView;
    private Delegate delegate;

    AddPostHeaderView(Context context) {
        super(context);
        mediaView = new AddPostHeaderMediaView(context);
        addView(mediaView, LayoutHelper.createFrame(-1, -2, Gravity.TOP));

        playButton = new PlayButton(context);
        // 64dp square, centred over the preview.
        addView(playButton, LayoutHelper.createFrame(64, 64, Gravity.CENTER));

        multiSelectButton = new TextView(context);
        multiSelectButton.setText(StringResources.getString(R.string.melvavioAddPostMultiSelect));
        multiSelectButton.setTextColor(0xffffffff);
        multiSelectButton.setTypeface(ThemeUtils.getBoldTypeface());
        multiSelectButton.setBackgroundColor(0x99000000);
        multiSelectButton.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(6), AndroidUtilities.dp(10), AndroidUtilities.dp(6));
        multiSelectButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onMultiSelectClick();
            }
        });
        addView(multiSelectButton, LayoutHelper.createFrame(-2, -2, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 12, 12));

        // Asks only for the gallery, and leaves the actual request to the Delegate.
        permissionView = new AddPostPermissionView(context,
                new AddPostPermissionView.PermissionType[]{AddPostPermissionView.PermissionType.GALLERY}, () -> {
            if (delegate != null) {
                delegate.onPermissionRequest();
            }
        });
        permissionView.setVisibility(GONE);
        addView(permissionView, LayoutHelper.createFrame(-1, -1));
    }

    void setDelegate(Delegate value) {
        delegate = value;
    }

    AddPostHeaderMediaView getMediaView() {
        return mediaView;
    }

    PlayButton getPlayButton() {
        return playButton;
    }

    /** While required, the prompt covers the preview and the multi-select button is hidden. */
    void setPermissionRequired(boolean required) {
        permissionView.setVisibility(required ? VISIBLE : GONE);
        // The prompt and the multi-select button are never shown together.
        multiSelectButton.setVisibility(required ? GONE : VISIBLE);
    }

    /** Shows the picture in the preview. */
    void setPhotoEntry(RGHMediaHelper.PhotoEntry entry) {
        mediaView.setPhotoEntry(entry);
        updateState();
    }

    void clear() {
        mediaView.clear();
        updateState();
    }

    /** The play mark shows over a video whose player is not playing. */
    void updateState() {
        RGHMediaHelper.PhotoEntry entry = mediaView.getCurrentObject();
        // The mark shows for a video whose player is null (released or not yet made) or not
        // playing; photos and an empty preview never show it.
        boolean paused = entry != null && entry.isVideo
                && (mediaView.getVideoPlayer() == null || !mediaView.getVideoPlayer().isPlaying());
        // Always switched without animation.
        playButton.setPlayIconVisible(paused, false);
    }

    void setControlsVisible(boolean visible) {
        // The prompt overrides a request to show the controls, so the button stays hidden while it
        // is up.
        multiSelectButton.setVisibility(visible && permissionView.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    void onPause() {
        // The player is paused first, so updateState sees it stopped and shows the play mark.
        mediaView.onPause();
        updateState();
    }

    void onResume() {
        updateState();
    }

    void onDestroy() {
        // Releases the player and removes the picture through the media view's clear.
        mediaView.onDestroy();
    }
}
