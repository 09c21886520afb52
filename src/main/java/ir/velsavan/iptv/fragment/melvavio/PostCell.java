/*
 * Shows one grid post as a centre-cropped image over a light grey background and reports taps. The
 * owning row sets delegate and calls setPost with the post and its place, and the click listener
 * reads those fields at tap time.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioPostObject;

/**
 * One post of the grid: its thumbnail, square unless the row makes it wider. A tap tells the
 * delegate which post it was and where (row and column) it sits.
 */
public class PostCell extends FrameLayout {

    /** Told when a post of the grid is tapped. */
    public interface Delegate {
        void onPostClick(PostCell cell, MelvavioPostObject post, int row, int column);
    }

    final ImageView imageView;
    MelvavioPostObject post;
    int row;
    int column;
    Delegate delegate;

    public PostCell(Context context) {
        super(context);
        // The grey shows while the image is loading or when there is none.
        setBackgroundColor(Color.LTGRAY);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            // Taps on an empty cell or one without a delegate do nothing; an INVISIBLE cell takes
            // no taps anyway.
            if (delegate != null && post != null) {
                delegate.onPostClick(this, post, row, column);
            }
        });
    }

    /** Shows a post (null leaves the cell empty and not tappable). */
    void setPost(MelvavioPostObject post, int row, int column) {
        this.post = post;
        this.row = row;
        this.column = column;
        // INVISIBLE rather than GONE, so an empty cell keeps its place in the row's layout.
        setVisibility(post == null ? INVISIBLE : VISIBLE);
        setContentDescription(post != null && post.post != null ? post.post.caption : null);
        // Without a thumbnail address the image is cleared, so no earlier picture stays in the
        // cell.
        if (post != null && post.post != null && post.post.full_thumbnail_url != null) {
            GlideImageHelper.loadImage(getContext(), imageView, post.post.full_thumbnail_url);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
