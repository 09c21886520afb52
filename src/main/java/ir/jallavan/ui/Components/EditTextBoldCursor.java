/*
 * Builds the cursor as a solid rectangle drawable from the three fields and installs it with
 * setTextCursorDrawable, which exists from API 29 on. Each setter stores its field and rebuilds
 * the drawable, and the constructor builds it once with the defaults.
 */
package ir.jallavan.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

/**
 * A text field whose cursor colour, height and width can be set, for inputs drawn on coloured
 * or photo backgrounds where the platform cursor does not show well.
 */
public class EditTextBoldCursor extends EditText {

    private int cursorColor = 0xff3897f0;
    private int cursorSize;
    private float cursorWidth = 2f;

    public EditTextBoldCursor(Context context) {
        super(context);
        updateCursor();
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        updateCursor();
    }

    /** The cursor height in pixels; 0 follows the text size. */
    public void setCursorSize(int size) {
        cursorSize = size;
        updateCursor();
    }

    /** The cursor width in dp. */
    public void setCursorWidth(float width) {
        cursorWidth = width;
        updateCursor();
    }

    private void updateCursor() {
        // Below API 29 nothing is built, and the platform's own cursor stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(cursorColor);
        float density = getResources().getDisplayMetrics().density;
        // With no size set, the height follows the text: 40px text gives a 48px cursor. The width
        // is dp times density and at least 1px, so 2dp at density 3 is 6px.
        int height = cursorSize > 0 ? cursorSize : (int) Math.ceil(getTextSize() * 1.2f);
        drawable.setSize(Math.max(1, Math.round(cursorWidth * density)), height);
        setTextCursorDrawable(drawable);
    }
}
