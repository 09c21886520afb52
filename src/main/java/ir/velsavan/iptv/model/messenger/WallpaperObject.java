/*
 * Plain data holder: a string id, a source type whose only value is UserUploaded, and separate
 * file references for the full image and its thumbnail.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.FileInlineObject;

/**
 * A chat wallpaper file on the server, offered in the wallpaper list and kept as a chat background.
 */
public class WallpaperObject {
    /** Where the wallpaper comes from; only user uploads are sent back by their files. */
    public enum TypeEnum {
        UserUploaded
    }

    public String wallpaper_id;
    public TypeEnum type;
    public FileInlineObject main;
    public FileInlineObject thumbnail;
}
