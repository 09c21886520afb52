/*
 * Keeps the cursor's colour, height and width and writes them into one GradientDrawable each time
 * a setter runs. applyCursor converts the width from dp to pixels and installs the drawable only
 * on API 29 and later. Below that the values are stored, but the system cursor stays as it is.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

/**
 * The app's text field: an EditText whose cursor colour, height and width the screen chooses.
 * Other names the tree uses for it (CursorEditText) mean this class.
 */
public class EditTextBoldCursor extends EditText {

    private final GradientDrawable cursorDrawable = new GradientDrawable();
    private int cursorColor = 0xff000000;
    private int cursorHeight;
    private float cursorWidthDp = 2f;

    public EditTextBoldCursor(Context context) {
        super(context);
        applyCursor();
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        applyCursor();
    }

    /** The cursor's height in pixels; 0 follows the line height. */
    public void setCursorSize(int height) {
        cursorHeight = height;
        applyCursor();
    }

    /** The cursor's width in dp. */
    public void setCursorWidth(float width) {
        cursorWidthDp = width;
        applyCursor();
    }

    private void applyCursor() {
        cursorDrawable.setColor(cursorColor);
        // Rounded and kept at least 1 pixel: 2 dp at density 2.75 is 5.5, which rounds to 6.
        int width = Math.max(1, Math.round(cursorWidthDp * getResources().getDisplayMetrics().density));
        // A height of -1 gives the drawable no intrinsic height, so the cursor follows the line
        // height.
        cursorDrawable.setSize(width, cursorHeight > 0 ? cursorHeight : -1);
        if (Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(cursorDrawable);
        }
    }
}
