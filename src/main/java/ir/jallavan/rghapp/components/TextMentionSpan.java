/*
 * Styles a range of text like a link and carries a guid and a link type, so code that later finds
 * this span in the text can read both.
 */
package ir.jallavan.rghapp.components;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * A mention of a user by guid in formatted message text: drawn in the link colour and carrying
 * the guid, which the message cell reads when it is tapped. linkType is where the text is shown
 * (0 incoming, 1 outgoing, 2 compact).
 */
public class TextMentionSpan extends CharacterStyle {

    private final String guid;
    private final int linkType;

    public TextMentionSpan(String guid, int linkType) {
        this.guid = guid;
        this.linkType = linkType;
    }

    public String getGuid() {
        return guid;
    }

    public int getLinkType() {
        return linkType;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // linkColor is whatever colour the TextView set on its paint, so the mention follows the
        // view's link colour; the underline a link would normally get is turned off.
        paint.setColor(paint.linkColor);
        paint.setUnderlineText(false);
    }
}
