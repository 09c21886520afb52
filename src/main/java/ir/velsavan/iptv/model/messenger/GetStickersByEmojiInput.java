package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getStickersByEmoji, sent inside a MessengerInput.
 */
public class GetStickersByEmojiInput {
}
