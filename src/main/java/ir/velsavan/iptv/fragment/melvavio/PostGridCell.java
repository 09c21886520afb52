/*
 * Changes the three-cell row only through its two overrides: weightOf gives a wide post two
 * shares, and rowHeight doubles the row's height.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;

import ir.velsavan.iptv.model.MelvavioPostObject;

/**
 * A row of the post grid that holds a wide post (size 2): that post takes two thirds of the row
 * and the row is twice as tall, the others share what is left.
 */
public class PostGridCell extends PostListCell {

    /** The kind of list the row belongs to, as the list gave it. */
    final int viewType;

    public PostGridCell(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        // Three shares make the row, so a wide post takes two thirds even when no post follows it.
        setWeightSum(3f);
    }

    @Override
    float weightOf(MelvavioPostObject post) {
        if (post == null) {
            return 0f;
        }
        // Example: wide, normal and missing posts give weights 2, 1 and 0, filling the three
        // shares; a missing post takes no room.
        return post.post != null && post.post.size == 2 ? 2f : 1f;
    }

    @Override
    int rowHeight(int width) {
        return width * 2 / 3;
    }
}
