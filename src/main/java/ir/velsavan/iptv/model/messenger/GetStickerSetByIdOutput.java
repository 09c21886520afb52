/*
 * Pairs a sticker set's metadata with its sticker list; stickers starts empty rather than null,
 * and the explicit no-argument constructor leaves sticker_set null until it is filled.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.StickerSetObject;

import java.util.ArrayList;

/**
 * One sticker set with its stickers; stored whole in the local database.
 */
public class GetStickerSetByIdOutput {
    public StickerSetObject sticker_set;
    public ArrayList<StickerObject> stickers = new ArrayList<>();

    public GetStickerSetByIdOutput() {
    }
}
