/*
 * stickers starts as an empty list, and update_time is kept as a string with no parsing in this
 * class.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * One sticker set. update_time changes whenever the set changes on the server, which is how the
 * sticker sync tells which sets to fetch again.
 */
public class StickerSetObject {
    public String sticker_set_id;
    public String title;
    public String update_time;
    public ArrayList<StickerObject> stickers = new ArrayList<>();
}
