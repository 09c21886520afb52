/*
 * Plain holder: chat_background_type tells which of colorObject and wallpaperObjectFile describes
 * the entry, and id locates the entry in the strip.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ColorObject;

/**
 * One entry of the wallpaper screen's strip: a plain colour or a wallpaper file, and its index in
 * the strip (id), which the cells compare with the selected index.
 */
public class TL_WallpaperObject {
    public ColorObject colorObject;
    public WallpaperObject wallpaperObjectFile;
    public ChatBackGroundObject.BackGroundTypeEnum chat_background_type;
    public int id;
}
