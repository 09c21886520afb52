/*
 * Builds the image player row. createView inflates it, stores its controls and video container in
 * public fields where callers reach them, loads the poster image over a grey placeholder, and
 * hides the close button. Every field is null until createView runs.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;

public class ImagePlayerView {

    public ImageView imageView;
    public View progressBar;
    public View playButton;
    public View startButton;
    public View recordButton;
    public View shareButton;
    public ImageView bookmarkButton;
    public FrameLayout videoContainer;
    public View closeButton;
    public View rootView;

    public View createView(Activity activity, String imageUrl) {

        // The row is inflated with no parent, so the root's XML layout params are not applied
        // until a caller adds it to a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.row_image_player, null, false);
        imageView = rootView.findViewById(R.id.imageView);
        progressBar = rootView.findViewById(R.id.progressBar);
        playButton = rootView.findViewById(R.id.imageViewPlay);
        startButton = rootView.findViewById(R.id.imageViewStart);
        recordButton = rootView.findViewById(R.id.imageViewRecord);
        shareButton = rootView.findViewById(R.id.imageViewShare);
        bookmarkButton = rootView.findViewById(R.id.imageViewBookmark);
        videoContainer = rootView.findViewById(R.id.frameLayoutVideoPlayer);
        closeButton = rootView.findViewById(R.id.imageViewClose);

        if (imageView != null) {
            GlideImageHelper.loadImageWithPlaceholder(activity, imageView, imageUrl, R.color.grey_800);
        }
        // INVISIBLE, unlike GONE, keeps the close button's space in the layout.
        closeButton.setVisibility(View.INVISIBLE);

        return rootView;
    }

}
