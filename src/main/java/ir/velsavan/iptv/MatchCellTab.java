/*
 * Builds or rebinds a tab label. createView inflates a new cell and bindView reuses an existing
 * one; both set the text and color and keep the text view in textView.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.melvavio.main.R;

public class MatchCellTab {

    public TextView textView;

    public View createView(Activity activity, String txt, int textColor) {
        View view = activity.getLayoutInflater().inflate(R.layout.match_cell_tab, null);
        textView = view.findViewById(R.id.textView);
        if (textView != null) {
            textView.setText(txt);
            textView.setTextColor(textColor);
        }
        return view;
    }

    public View bindView(View parent, String txt, int textColor) {
        // A null parent returns null without touching textView, which keeps its previous value.
        if (parent != null) {
            textView = parent.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(txt);
                textView.setTextColor(textColor);
            }
            return parent;
        }
        return null;
    }
}
