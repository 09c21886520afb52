/*
 * Inflates a layout that holds a LinearLayout and gives both the root and the linear container a
 * transparent background. Both are exposed through public fields for callers to fill.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import app.melvavio.main.R;

public class LinearLayoutHolder {
    public LinearLayout linearContainer;
    public View rootView;

    public View inflateLinearLayout(Activity activity) {
        // The layout is inflated with a null parent, so the caller attaches rootView.
        rootView = activity.getLayoutInflater().inflate(R.layout.ui_linearlayout, null);
        linearContainer = rootView.findViewById(R.id.linearLayout);
        linearContainer.setBackground(activity.getResources().getDrawable(R.drawable.transparent));
        rootView.setBackground(activity.getResources().getDrawable(R.drawable.transparent));
        return rootView;
    }

}
