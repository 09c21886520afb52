package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of reorderStickerSets, sent inside a MessengerInput.
 */
public class ReorderStickerSetsInput {
}
