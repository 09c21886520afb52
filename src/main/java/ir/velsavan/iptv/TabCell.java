/*
 * Builds tab cells with a label, a tinted icon and a number badge. createView inflates a new cell
 * and bindView fills an existing one the same way; both hide the badge and store the views they
 * find. The static badge methods work on any view that holds the badge id: setBadgeCount turns a
 * count into text, and setBadgeText styles the badge and shows or hides it.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.helper.NumberFormatter;
import localization.StringResources;

public class TabCell {

    public TextView textView;
    public ImageView imageView;
    public TextView numberView;
    public View rootView;

    public static View setBadgeCount(View parent, int count) {
        // Counts up to 99 go through NumberFormatter, and larger ones show the plusNightyNine
        // string instead. For example, 42 shows as its formatted digits and 150 shows as that
        // string.
        if (count <= 99) {
            return setBadgeText(parent, "" + NumberFormatter.formatNumber(count));
        } else {
            return setBadgeText(parent, ""  + StringResources.getString(R.string.plusNightyNine));
        }
    }

    public static View setBadgeText(View parent, String txt) {
        TextView numberTextView = parent.findViewById(R.id.textViewNumber);
        // The badge background must be a GradientDrawable, or this cast throws; its stroke takes
        // the tab background color from the theme.
        GradientDrawable background = (GradientDrawable) numberTextView.getBackground();
        background.setStroke(AndroidUtilities.dp(1.5f), ThemeUtils.getColor("mainTabBackground"));

        // zero in Latin or Persian digits hides the badge
        if (txt.equals("0") || txt.equals("۰")) {
            numberTextView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility and text change only when they differ from their current values, which
            // avoids needless updates on repeated counts.
            if (numberTextView.getVisibility() != View.VISIBLE) {
                numberTextView.setVisibility(View.VISIBLE);
            }
            if (!numberTextView.getText().toString().equals(txt)) {
                numberTextView.setText(txt);
            }
        }

        return parent;
    }

    public View createView(Activity activity, String txt, int textColor, int imageRes) {

        View view = activity.getLayoutInflater().inflate(R.layout.cell_tab, null);
        textView = view.findViewById(R.id.textView);
        if (textView != null) {
            textView.setText(txt);
            textView.setTextColor(textColor);
        }
        imageView = view.findViewById(R.id.imageView);
        if (imageView != null) {
            imageView.setImageResource(imageRes);
            // SRC_ATOP tints the icon's opaque pixels with the label color, so the icon matches
            // the text.
            imageView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        }
        numberView = view.findViewById(R.id.textViewNumber);
        // There is no null check, so the layout must contain the badge. The badge stays hidden
        // until setBadgeCount or setBadgeText shows it.
        numberView.setVisibility(View.INVISIBLE);

        rootView = view;
        return rootView;
    }

    public View bindView(View parent, String txt, int textColor, int imageRes) {

        textView = parent.findViewById(R.id.textView);
        if (textView != null) {
            textView.setText(txt);
            textView.setTextColor(textColor);
        }
        imageView = parent.findViewById(R.id.imageView);
        if (imageView != null) {
            imageView.setImageResource(imageRes);
            imageView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        }
        numberView = parent.findViewById(R.id.textViewNumber);
        numberView.setVisibility(View.INVISIBLE);

        this.rootView = parent;
        return parent;
    }

}
