/*
 * Builds a white rounded card holding a single centred text field whose width comes from one dp
 * constant. This lets getViewWidth report the sticker's width before any layout. Locking disables
 * the field and records the state for isLocked, and the question text is read and written straight
 * through the field.
 */
package ir.velsavan.iptv.story;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The question sticker of a story ("ask me a question"): a title the author types and a
 * reply field that viewers fill in. Locked on the story, the title is fixed.
 */
public class QuestionSticker extends FrameLayout {

    /** The sticker's column of fields. */
    private final LinearLayout content;

    /**
     * This constant is shared by the field's layout width and getViewWidth, so the two stay in
     * step.
     */
    private static final int WIDTH_DP = 240;

    private final EditText titleText;
    private boolean locked;

    public QuestionSticker(Context context) {
        super(context);
        content = new LinearLayout(context);
        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(12);
        // The padding is on the frame, so the card reaches 12dp past the field on every side.
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtilities.dp(12));
        setBackground(background);
        titleText = new EditText(context);
        titleText.setHint("?");
        titleText.setGravity(Gravity.CENTER);
        // The field is WIDTH_DP less both side paddings, so with the padding the sticker spans
        // exactly dp(WIDTH_DP). At a density of 2, for example, that is 480 − 48 = 432 px for the
        // field.
        content.addView(titleText, new LinearLayout.LayoutParams(AndroidUtilities.dp(WIDTH_DP) - 2 * pad, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Width in pixels of the sticker as laid out. */
    public static float getViewWidth() {
        // This is computed from the constant rather than from the measured view, so it is valid
        // before layout.
        return AndroidUtilities.dp(WIDTH_DP);
    }

    public void setLockView(boolean locked) {
        this.locked = locked;
        // A disabled EditText takes no input; the flag is kept separately so isLocked need not
        // read the field.
        titleText.setEnabled(!locked);
    }

    public boolean isLocked() {
        return locked;
    }

    public EditText getFocusEditText() {
        return titleText;
    }

    public String getQuestion() {
        return titleText.getText().toString();
    }

    public void setQuestion(String question) {
        titleText.setText(question);
    }
}
