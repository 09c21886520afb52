/*
 * Marks a bot command in message text and chooses its look from the valid flag the caller passes.
 */
package ir.jallavan.rghapp.components;

import android.text.TextPaint;

/**
 * A /command in message text. Only commands that the reader can send to the bot (valid 1) are
 * drawn as links; the others keep the text colour.
 */
public class BotCommandSpan extends MentionSpan {

    private final int valid;

    public BotCommandSpan(String command, int valid) {
        super(command);
        this.valid = valid;
    }

    public boolean isValid() {
        // Any value other than 1, including 0 or a negative one, counts as not valid.
        return valid == 1;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (isValid()) {
            super.updateDrawState(ds);
        } else {
            // Skipping super leaves the paint's colour as it is and only turns the underline off.
            ds.setUnderlineText(false);
        }
    }
}
