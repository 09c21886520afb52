/*
 * A ProgressBar that is always indeterminate and keeps the caller's style number in a public field
 * for other code to read; it adds no drawing of its own.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner a screen lays over its Done button while a save is on its way to the server. The
 * style number picks the spinner's look; every style is an indeterminate spinner here.
 */
public class CheckProgressView extends ProgressBar {

    public final int style;

    public CheckProgressView(Context context, int style) {
        super(context);
        this.style = style;
        setIndeterminate(true);
    }
}
