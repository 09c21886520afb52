/*
 * Link span for message text that recolours the link and removes its underline. A tap opens a web
 * address through an ACTION_VIEW intent. Spans whose URL starts with @, #, / or $ are treated as
 * internal: tapping them does nothing here.
 */
package ir.jallavan.rghapp.components;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link found in message text: a web address, an @username, a #hashtag or a $tag. It is drawn
 * in the link colour without an underline; a tap opens web addresses, and the other kinds are
 * read from the span (getURL) by the screen that shows the message.
 */
public class MentionSpan extends URLSpan {

    public MentionSpan(String url) {
        super(url);
    }

    /** True for @, #, / and $ marks rather than an address. */
    public boolean isInternal() {
        String url = getURL();
        return url != null && !url.isEmpty() && "@#/$".indexOf(url.charAt(0)) >= 0;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor comes from the TextView's theme, so links follow the text's link colour.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (isInternal()) {
            return;
        }
        String url = getURL();
        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        try {
            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignore) {
            // No app opens this kind of address.
        }
    }
}
