/*
 * Describes a chat background, which is either a solid colour or a wallpaper object.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ColorObject;

/**
 * The background of a chat screen: a colour or a wallpaper.
 */
public class ChatBackGroundObject {
    /** Which of the two fields below is the background. */
    public enum BackGroundTypeEnum {
        Color,
        Wallpaper
    }

    public BackGroundTypeEnum chat_background_type;
    public ColorObject chat_background_color;
    public WallpaperObject chat_background_wallpaper;
}
