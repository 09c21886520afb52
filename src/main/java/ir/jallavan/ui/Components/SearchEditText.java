/*
 * Builds a solid cursor drawable from its colour, size and width fields whenever a setter changes
 * one of them. The constructor builds nothing, so the platform cursor shows until the first setter
 * call.
 */
package ir.jallavan.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

/**
 * The search box of the sheets: an EditText whose text cursor takes the sheet's colour, height
 * and width (set through the cursor drawable on API 29+, where it can be set from code).
 */
public class SearchEditText extends EditText {

    private int cursorColor = 0xff000000;
    private int cursorSize;
    private float cursorWidth = 2f;

    public SearchEditText(Context context) {
        super(context);
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        applyCursor();
    }

    /** The cursor's height in pixels (0: the line height). */
    public void setCursorSize(int size) {
        cursorSize = size;
        applyCursor();
    }

    /** The cursor's width in dp. */
    public void setCursorWidth(float width) {
        cursorWidth = width;
        applyCursor();
    }

    private void applyCursor() {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(cursorColor);
        // The width in pixels is dp times density and at least 1; for example, 2dp at density 2.75
        // rounds 5.5 up to 6.
        cursor.setSize(Math.max(1, Math.round(cursorWidth * getResources().getDisplayMetrics().density)),
                cursorSize > 0 ? cursorSize : -1);
        setTextCursorDrawable(cursor);
    }
}
