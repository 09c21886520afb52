/*
 * Inflates a row of three LinearLayout columns and places up to three given views, one per column.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import app.melvavio.main.R;

public class ThreeColumnRow {

    public LinearLayout column1;
    public LinearLayout column2;
    public LinearLayout column3;
    public View rootView;

    public View createThreeColumnView(Activity activity, View view1, View view2, View view3) {
        View view = activity.getLayoutInflater().inflate(R.layout.three_linear_row, null);
        rootView = view;
        column1 = view.findViewById(R.id.linearLayout1);
        column2 = view.findViewById(R.id.linearLayout2);
        column3 = view.findViewById(R.id.linearLayout3);

        // A null view leaves its column empty. A non-null view must not already have a parent,
        // because ViewGroup.addView throws for a view that is already attached.
        if (view1 != null) {
            column1.addView(view1);
        }
        if (view2 != null) {
            column2.addView(view2);
        }
        if (view3 != null) {
            column3.addView(view3);
        }

        return rootView;
    }
}
