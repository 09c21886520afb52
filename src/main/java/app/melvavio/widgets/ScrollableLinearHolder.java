/*
 * Inflates a scrollable layout, horizontal or vertical depending on the flag, and exposes its
 * inner LinearLayout for callers to add views to. Both the root and the container get a
 * transparent background.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import app.melvavio.main.R;

public class ScrollableLinearHolder  {
    public LinearLayout linearContainer;
    public View rootView;
    public View inflateScrollable(Activity activity, boolean horizontal) {
        // Both layouts must contain a view with id linearLayout, because the lookup below does not
        // depend on which layout was chosen.
        if (horizontal) {
            rootView = activity.getLayoutInflater().inflate(R.layout.ui_linearlayout_scrollable_horizontally, null);
        } else {
            rootView = activity.getLayoutInflater().inflate(R.layout.ui_linearlayout_scrollable_vertically, null);
        }

        linearContainer = rootView.findViewById(R.id.linearLayout);

        rootView.setBackground(activity.getResources().getDrawable(R.drawable.transparent));
        linearContainer.setBackground(activity.getResources().getDrawable(R.drawable.transparent));
        return rootView;
    }
}
