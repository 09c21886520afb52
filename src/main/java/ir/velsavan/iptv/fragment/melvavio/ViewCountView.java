/*
 * A single TextView with fixed padding, a 48dp minimum height and a theme text colour; setData
 * replaces its text.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * The header row of a video post's likers list showing how many times the video was viewed.
 */
public class ViewCountView extends TextView {

    public ViewCountView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        // Gravity.START follows the view's layout direction, unlike the cells that choose left or
        // right from StringResources.isRTL.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        setMinHeight(AndroidUtilities.dp(48));
    }

    /** The view count text; nothing when it is not known. */
    public void setData(SpannableString viewCount) {
        // A null count sets empty text, so the row keeps its minimum height but shows nothing.
        setText(viewCount != null ? viewCount : "");
    }
}
