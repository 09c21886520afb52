/*
 * Serves both whole lists and paged ones; for a whole list only sticker_sets matters, and it
 * starts empty rather than null, while next_start_id and has_continue take part only in paged
 * results.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.StickerSetObject;

import java.util.ArrayList;

/**
 * A list of sticker sets (the user's own or the trending ones); cached in the preferences.
 */
public class GetStickersOutput {
    public ArrayList<StickerSetObject> sticker_sets = new ArrayList<>();
    /** Where the next page starts, for paged lists (archived sets, search). */
    public String next_start_id;
    /** Whether another page follows. */
    public boolean has_continue;

    public GetStickersOutput() {
    }
}
