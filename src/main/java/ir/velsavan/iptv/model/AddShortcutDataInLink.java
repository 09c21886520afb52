/*
 * Plain data read from the link; nothing here chooses between icon_url and icon_place_holder, that
 * is left to whoever builds the shortcut.
 */
package ir.velsavan.iptv.model;

/**
 * What an addshortcut link puts on the home screen: the shortcut's id and label, its icon (a
 * file, or a drawable placeholder), whether to ask first, and the link the shortcut opens.
 */
public class AddShortcutDataInLink {
    public boolean ask_create;
    public String shortcut_id;
    public String label;
    public int icon_place_holder;
    public String icon_url;
    public Link link;
}
