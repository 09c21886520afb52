/*
 * Wraps a colour string and converts it on demand through getColor.
 */
package ir.velsavan.iptv.model;

import android.graphics.Color;

/**
 * A plain colour offered as a chat background. The server sends it as hex text ("#RRGGBB" or
 * "RRGGBB", optionally with alpha); getColor turns it into an Android colour int.
 */
public class ColorObject {
    public String color;

    public ColorObject() {
    }

    public ColorObject(String color) {
        this.color = color;
    }

    /** The colour as an int; 0 (transparent) when the text is missing or not a colour. */
    public int getColor() {
        // Null or blank text returns 0, the same value as fully transparent black, so callers
        // cannot tell it apart from a real transparent colour.
        if (color == null || color.trim().isEmpty()) {
            return 0;
        }
        String text = color.trim();
        // Adds the missing '#', so "ff0000" becomes "#ff0000" before parseColor sees it.
        if (!text.startsWith("#")) {
            text = "#" + text;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
