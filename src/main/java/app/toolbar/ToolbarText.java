/*
 * Inflates the toolbar title layout with no parent, sets its text and, optionally, a colour
 * resource. The view and text view from the latest call stay in public fields, which callers use
 * to recolour the title afterwards.
 */
package app.toolbar;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.ScreenUtils;

public class ToolbarText {
    public View view;
    public TextView textView;

    public View createTitle(Activity activity, String title) {
        return createTitleWithColor(activity, title, 0);
    }

    public View createTitleWithColor(Activity activity, String title, int color) {
        LayoutInflater li = (LayoutInflater) activity.getLayoutInflater();
        view = li.inflate(R.layout.toolbar_text_view, null);
        textView = view.findViewById(R.id.textView);
        if (textView != null) {
            textView.setText(title);
            // Zero means the layout's own text colour stays. Any other value is read as a colour
            // resource id, not as a colour.
            if (color != 0)
                textView.setTextColor(activity.getResources().getColor(color));
        }

        // The width is capped only before API 17; newer versions keep the layout's own width
        // rules.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setMaxWidth(ScreenUtils.getScreenWidth(activity) - AndroidUtilities.dp(48.0F));
        }
        return view;
    }
}
