/*
 * Holds the wallpaper the server created from an addWallpaper request.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of addWallpaper, read from MessangerOutput.data.
 */
public class AddWallpaperOutput {
    public WallpaperObject wallpaper;
}
