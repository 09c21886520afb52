/*
 * Builds a single text row. createTextView and createColoredTextView wrap plain text in a
 * SpannableString and forward it to createView, which inflates the row and applies the text and an
 * optional color.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import app.melvavio.main.R;

public class TextRowView {

    public TextView textView;
    public View rootView;

    public View createView(Activity activity, SpannableString spannableString, int textColorId) {
        View view = activity.getLayoutInflater().inflate(R.layout.row_text_view, null);
        rootView = view;
        textView = view.findViewById(R.id.textView);
        if (textView != null) {
            textView.setText(spannableString);
            // A color id of 0 means no override and keeps the layout's color; createTextView
            // passes 0 for exactly that case.
            if (textColorId != 0) {
                textView.setTextColor(activity.getResources().getColor(textColorId));
            }
        }
        return rootView;
    }

    public View createTextView(Activity activity, String text) {
        return createColoredTextView(activity, text, 0);
    }

    public View createColoredTextView(Activity activity, String text, int textColorId) {
        SpannableString spannableString = new SpannableString(text);
        return createView(activity, spannableString, textColorId);
    }
}
