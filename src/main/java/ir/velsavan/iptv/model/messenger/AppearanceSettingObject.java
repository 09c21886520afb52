package ir.velsavan.iptv.model.messenger;

/**
 * Appearance preferences: the chat text size in sp.
 */
public class AppearanceSettingObject {
    public int android_font_size;
}
