/*
 * Sticker equality goes by sticker_id alone, so two copies of one sticker match in sets and lists.
 */
package ir.velsavan.iptv.model;

/**
 * One sticker: its ids, the emoji it stands for, its aspect ratio and the image file. The getters
 * give the file's fields or null when the file is missing.
 */
public class StickerObject {

    /** Which local list a saved sticker belongs to. */
    public enum typeEnum {
        recent,
        favorite
    }

    public String sticker_id;
    public String sticker_set_id;
    public String emoji_character;
    public float w_h_ratio;
    public FileInlineObject file;

    public long getFileId() {
        // Returns 0, not null, when file is missing, because the id is a primitive long.
        return file != null ? file.file_id : 0;
    }

    public String getDcId() {
        return file != null ? file.dc_id : null;
    }

    public String getHashRec() {
        return file != null ? file.access_hash_rec : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StickerObject)) {
            return false;
        }
        StickerObject other = (StickerObject) o;
        // A null sticker_id never equals anything but the same instance, and hashCode gives 0 for
        // it.
        return sticker_id != null && sticker_id.equals(other.sticker_id);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal stickers always share a hash.
        return sticker_id != null ? sticker_id.hashCode() : 0;
    }
}
