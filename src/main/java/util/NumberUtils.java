/*
 * Turns free-form numeric text into a bare digit string. It trims the text, converts its digits
 * through NumberFormatter, and then strips the separators.
 */
package util;

import ir.velsavan.iptv.helper.NumberFormatter;

/**
 * Plain numbers from server or user text: digits in ASCII and no grouping or spacing, ready to
 * be formatted for display.
 */
public class NumberUtils {

    /** Digits in ASCII with grouping commas, spaces and Persian separators removed; null gives "". */
    public static String normalizeNumber(String text) {
        if (text == null) {
            return "";
        }
        String ascii = NumberFormatter.toEnglishDigits(text.trim());
        // Each of the four separators is removed wherever it occurs, including spaces inside the
        // text, and every other character is kept.
        return ascii.replace(",", "").replace("\u066C", "").replace("\u060C", "").replace(" ", "");
    }
}
