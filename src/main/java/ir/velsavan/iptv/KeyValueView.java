/*
 * Inflates a row that shows a key and its value, choosing the layout by platform level and keeping
 * both text views for later updates.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.melvavio.main.R;

public class KeyValueView {

    public TextView keyView;
    public TextView valueView;

    public View createView(Activity activity, String key, String value) {
        int layoutId;
        // API 17 and above use the regular layout; API 16 and below use their own variant.
        if (Build.VERSION.SDK_INT >= 17) {
            layoutId = R.layout.key_value_text_view;
        } else {
            layoutId = R.layout.key_value_text_view_for_android_16;
        }
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        keyView = view.findViewById(R.id.textView1);
        if (keyView != null) {
            // The key gets a colon and a space, so a key of Size shows as "Size: " before the
            // value.
            keyView.setText(key + ": ");
        }
        valueView = view.findViewById(R.id.textView2);
        if (valueView != null) {
            valueView.setText(value);
        }
        return view;
    }
}
