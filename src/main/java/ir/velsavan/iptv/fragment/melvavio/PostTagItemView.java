/*
 * Fills itself with one PostTagLayout that covers the whole frame and receives the tag listener at
 * construction. setPost checks the post and the index, then hands that layout one photo entry
 * together with its index.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.widget.FrameLayout;

import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.insta.MelvavioDraftManager;

/**
 * The square picture at the top of the tag-people screen: one picture of the draft post, on
 * which a tap places a tag (PostTagLayout), with the screen told through the TagActionListener.
 */
public class PostTagItemView extends FrameLayout {

    /**
     * Created once and kept for the life of the view; setPost only changes which entry it shows.
     */
    private final PostTagLayout tagLayout;

    public PostTagItemView(Context context, PostTagLayout.TagActionListener listener) {
        super(context);
        tagLayout = new PostTagLayout(context);
        tagLayout.setActionListener(listener);
        // The -1 values make the tag layout fill the frame in both directions.
        addView(tagLayout, LayoutHelper.createFrame(-1, -1));
    }

    /** Shows the picture at photoIndex of the post with its tags; an index out of range shows nothing new. */
    public void setPost(MelvavioDraftManager.MelvavioSendingPost post, int photoIndex) {
        if (post == null || post.photoEntries == null || photoIndex < 0 || photoIndex >= post.photoEntries.size()) {
            return;
        }
        tagLayout.setEntry(post.photoEntries.get(photoIndex), photoIndex);
    }
}
