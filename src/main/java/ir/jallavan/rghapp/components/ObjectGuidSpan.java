/*
 * Character style that carries an object guid and draws its text in fake bold. It does not change
 * metrics, since only the draw state is altered.
 */
package ir.jallavan.rghapp.components;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks the name of a chat or user inside a service message with that object's guid, so the
 * message cell can tell whose name a tap hit; the name is drawn in bold.
 */
public class ObjectGuidSpan extends CharacterStyle {

    private final String guid;

    public ObjectGuidSpan(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Fake bold thickens the current font instead of switching to a bold face, so the text
        // width is unchanged.
        paint.setFakeBoldText(true);
    }
}
