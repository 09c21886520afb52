/*
 * A plain View with one shared static helper for placing drawables.
 */
package basecells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Base of the list cells that draw their content themselves on a canvas (avatar, text layouts,
 * badges) instead of holding child views; gives them the shared placement of badge drawables.
 */
public class BaseCellView extends View {

    public BaseCellView(Context context) {
        super(context);
    }

    /** Places the drawable at its intrinsic size with its top-left corner at (x, y). */
    public static void setDrawableBounds(Drawable drawable, int x, int y) {
        if (drawable != null) {
            // The bounds run from (x, y) by the intrinsic size: a 20 by 16 drawable at (5, 10)
            // gets 5, 10, 25, 26. A null drawable is ignored.
            drawable.setBounds(x, y, x + drawable.getIntrinsicWidth(), y + drawable.getIntrinsicHeight());
        }
    }
}
