/*
 * Shows a single emoji as centred 22 sp text and keeps the CharSequence it was given, so click
 * handlers can read it back through getEmojiChar.
 */
package app.melvavio.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;

public class EmojiCell extends FrameLayout {

    public TextView textView;
    private CharSequence emojiChar;

    public EmojiCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.grey_900));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    public CharSequence getEmojiChar() {
        return emojiChar;
    }

    /**
     * Stores the sequence as given; getEmojiChar returns null until this is first called.
     */
    public void setEmoji(CharSequence emoji) {
        emojiChar = emoji;
        textView.setText(emoji);
    }
}
