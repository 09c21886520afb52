/*
 * The constructor fixes type to Image, so avatar files are stored in the Images folder.
 */
package ir.velsavan.iptv.model;

/**
 * The file of an avatar or sticker image. A kind of its own so that code can tell avatar pictures
 * from message attachments with instanceof.
 */
public class AvatarFileInline extends FileInlineObject {
    public AvatarFileInline() {
        type = FileInlineType.Image;
    }
}
