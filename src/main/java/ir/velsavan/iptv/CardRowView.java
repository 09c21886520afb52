/*
 * Inflates the card row layout with no parent and keeps its root and inner LinearLayout for
 * callers to fill; both fields are null before createView runs.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import app.melvavio.main.R;

public class CardRowView {

    public LinearLayout container;
    public View rootView;

    public View createView(Activity activity) {
        rootView = activity.getLayoutInflater().inflate(R.layout.row_card_view, null);
        container = rootView.findViewById(R.id.linearLayout);
        return rootView;
    }
}
