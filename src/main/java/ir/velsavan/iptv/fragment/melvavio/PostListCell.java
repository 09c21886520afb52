/*
 * Builds a horizontal row of three PostCells once and reuses them: setPosts fills the cells and
 * sets each one's layout weight, and onMeasure forces the row's height. Subclasses change the
 * shape through weightOf and rowHeight.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.MelvavioPostObject;

/**
 * A row of the post grid holding up to three posts side by side in square cells of equal width.
 */
public class PostListCell extends LinearLayout {

    final PostCell[] cells = new PostCell[3];

    public PostListCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int gap = AndroidUtilities.dp(1);
        for (int i = 0; i < 3; i++) {
            cells[i] = new PostCell(context);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // A 1dp gap above every cell, and before each cell but the first, keeps neighbouring
            // thumbnails apart.
            params.setMargins(i == 0 ? 0 : gap, gap, 0, 0);
            addView(cells[i], params);
        }
    }

    public void setDelegate(PostCell.Delegate delegate) {
        for (PostCell cell : cells) {
            cell.delegate = delegate;
        }
    }

    /** Shows the row's posts (a missing one leaves its cell empty); position is the row. */
    public void setPosts(MelvavioPostObject post1, MelvavioPostObject post2, MelvavioPostObject post3, int position) {
        MelvavioPostObject[] posts = {post1, post2, post3};
        for (int i = 0; i < 3; i++) {
            cells[i].setPost(posts[i], position, i);
            ((LayoutParams) cells[i].getLayoutParams()).weight = weightOf(posts[i]);
        }
        // Weights changed in the existing layout params take effect only after a new layout pass.
        requestLayout();
    }

    /** The share of the row's width a post takes. */
    float weightOf(MelvavioPostObject post) {
        return 1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cells are square: the row is as tall as one third of its width.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced EXACTLY; e.g. a 1080 px wide row is 360 px tall here and 720 px in
        // PostGridCell.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(rowHeight(width), View.MeasureSpec.EXACTLY));
    }

    int rowHeight(int width) {
        return width / 3;
    }
}
