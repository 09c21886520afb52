package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getStickerSetById, sent inside a MessengerInput.
 */
public class GetStickerSetByIdInput {
}
