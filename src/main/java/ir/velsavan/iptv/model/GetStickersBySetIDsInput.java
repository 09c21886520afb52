/*
 * The ids sit in a HashSet, so an id added twice is kept once and insertion order is lost.
 */
package ir.velsavan.iptv.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Payload of getStickersBySetIDs: the sticker sets whose stickers are wanted.
 */
public class GetStickersBySetIDsInput {
    public Set<String> sticker_set_ids = new HashSet<>();
}
