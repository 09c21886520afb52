/*
 * Only holds the view, in a public field that callers may read or replace; the class itself never
 * shows or hides it.
 */
package storyeditor;

import android.view.View;

/**
 * The colour-picking overlay of the story editor's drawing tools: its view is shown while a
 * colour is picked from the picture, and the tools hide it when another tool is used.
 */
public class ColorPickerOverlay {

    public View view;

    public ColorPickerOverlay(View view) {
        this.view = view;
    }
}
