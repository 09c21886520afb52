/*
 * TLObject subclass bundling a header, a sticker set, its stickers and a list of untyped extras;
 * both lists start empty, not null.
 */
package model;

import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.StickerSetObject;
import ir.velsavan.iptv.model.messenger.TLObject;

import java.util.ArrayList;

public class StickerSetPayload extends TLObject {
    public ArrayList<Object> extras = new ArrayList<>();
    public TLBaseObject header;
    public StickerSetObject stickerSet;
    public ArrayList<StickerObject> stickers = new ArrayList<>();
}
