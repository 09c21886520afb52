/*
 * Editor span whose URL is an object guid rather than an address. It draws in the link colour with
 * no underline, and its click does nothing.
 */
package ir.jallavan.rghapp.components;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A mention of a user typed in the message editor: the span covers the shown name and its URL is
 * the mentioned user's object guid, which goes out as a MentionText part of the message.
 */
public class MentionUrlSpan extends URLSpan {

    public MentionUrlSpan(String objectGuid) {
        super(objectGuid);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Same look as MentionSpan, so typed mentions match the links in sent messages.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    /** A guid is no address to open; the screen showing the text handles taps on mentions. */
    @Override
    public void onClick(View widget) {
    }
}
