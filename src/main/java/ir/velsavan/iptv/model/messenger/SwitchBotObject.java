/*
 * Holds only the label text of that button.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * The button an inline bot offers above its results to switch to a private chat with it.
 */
public class SwitchBotObject {
    public String button_text;
}
