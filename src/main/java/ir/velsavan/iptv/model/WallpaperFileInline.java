/*
 * A FileInlineObject subclass whose constructor always sets the type to Image.
 */
package ir.velsavan.iptv.model;

/**
 * The file of a chat wallpaper; like AvatarFileInline it is told apart from message attachments
 * with instanceof.
 */
public class WallpaperFileInline extends FileInlineObject {
    public WallpaperFileInline() {
        type = FileInlineType.Image;
    }
}
