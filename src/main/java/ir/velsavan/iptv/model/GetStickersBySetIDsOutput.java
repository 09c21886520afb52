/*
 * Holds one list of sticker objects, which starts out empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getStickersBySetIDs: the stickers of the sets asked for.
 */
public class GetStickersBySetIDsOutput {
    public ArrayList<StickerObject> stickers = new ArrayList<>();
}
