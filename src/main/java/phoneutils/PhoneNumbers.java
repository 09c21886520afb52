/*
 * Builds a comparison key from a phone string: it converts the digits to ASCII, then drops every
 * character that is not a digit, keeping at most one leading plus.
 */
package phoneutils;

import ir.velsavan.iptv.helper.NumberFormatter;

/**
 * Phone numbers from the address book reduced to digits, so the same number typed with spaces,
 * dashes, brackets or Persian digits gives the same key.
 */
public class PhoneNumbers {

    /**
     * The number's digits in ASCII; a leading '+' is kept when keepPlus is set. Null gives "".
     * Example: ("+98 (912) 123-45 67", true) gives "+989121234567".
     */
    public static String normalize(String phone, boolean keepPlus) {
        if (phone == null) {
            return "";
        }
        // Conversion runs before the filter below, which accepts only ASCII '0'..'9'.
        String ascii = NumberFormatter.toEnglishDigits(phone.trim());
        StringBuilder builder = new StringBuilder(ascii.length());
        for (int i = 0; i < ascii.length(); i++) {
            char c = ascii.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            } else if (c == '+' && keepPlus && builder.length() == 0) {
                // A plus is kept only before any digit: "0+98" gives "098".
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
