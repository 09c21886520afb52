/*
 * Holds one row's buttons in list order; the list starts empty.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * One row of buttons of a message's inline keypad.
 */
public class TL_keyboardButtonRow {
    public ArrayList<KeyboardButton> buttons = new ArrayList<>();
}
