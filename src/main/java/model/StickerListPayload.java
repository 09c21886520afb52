/*
 * TLObject subclass bundling a header, a sticker set and its stickers; the sticker list starts
 * empty, not null.
 */
package model;

import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.StickerSetObject;
import ir.velsavan.iptv.model.messenger.TLObject;

import java.util.ArrayList;

public class StickerListPayload extends TLObject {
    public TLBaseObject header;
    public StickerSetObject stickerSet;
    public ArrayList<StickerObject> stickers = new ArrayList<>();
}
