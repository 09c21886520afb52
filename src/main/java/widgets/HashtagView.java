/*
 * Holds one chip's view and its hashtag. createView builds the label and sets textView, so it must
 * run before bind. bind stores the tag without a leading # and shows it with one, and getHashtag
 * returns the stored form.
 */
package widgets;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * One hashtag chip of the story editor's suggestion strip: a rounded label showing "#tag". Its
 * view carries the HashtagView as tag, so a click handler can read the hashtag back.
 */
public class HashtagView {

    public View itemView;
    public TextView textView;
    /**
     * Starts empty, so getHashtag before any bind returns "" rather than null.
     */
    private String hashtag = "";

    public View createView(Activity activity) {
        textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        background.setCornerRadius(AndroidUtilities.dp(16));
        textView.setBackground(background);
        itemView = textView;
        itemView.setTag(this);
        return itemView;
    }

    /** Shows the hashtag (given with or without its leading #). */
    public void bind(String tag) {
        // Only one leading # is removed: "#tag" and "tag" both store "tag", "##tag" stores "#tag",
        // and null stores "" and shows "#".
        hashtag = tag == null ? "" : (tag.startsWith("#") ? tag.substring(1) : tag);
        textView.setText("#" + hashtag);
    }

    /** The shown hashtag, without the leading #. */
    public String getHashtag() {
        return hashtag;
    }
}
