package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The letter shown beside the first rows of a letter section in the contact lists (the
 * section's pinned header), on the avatar side of the rows.
 */
public class LetterSectionCell extends FrameLayout {

    private final TextView textView;

    public LetterSectionCell(Context context) {
        super(context);
        setLayoutParams(new android.view.ViewGroup.LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(64)));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        textView.setTypeface(ThemeUtils.getBoldTypeface());
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(-1, -1, StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT));
    }

    public void setLetter(String letter) {
        textView.setText(letter != null ? letter.toUpperCase() : "");
    }

    /** The letter shown, "" when none. */
    public String getLetter() {
        return textView.getText().toString();
    }
}
