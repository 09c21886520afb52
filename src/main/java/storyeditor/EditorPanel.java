/*
 * Adds nothing to FrameLayout and has only the Context constructor, so it is built in code.
 */
package storyeditor;

import android.content.Context;
import android.widget.FrameLayout;

/** The story editor's panel of tools (the layer its edit controls sit on). */
public class EditorPanel extends FrameLayout {

    public EditorPanel(Context context) {
        super(context);
    }
}
