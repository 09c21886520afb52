/*
 * One keypad button: id identifies it, button_text is its label and type selects its kind.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.MiniFunctionModels;

/**
 * One button of a message's inline keypad.
 */
public class KeyboardButton {
    public String id;
    public String button_text;
    public MiniFunctionModels.ButtonType type;
}
