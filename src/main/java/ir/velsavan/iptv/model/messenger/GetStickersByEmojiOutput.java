package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getStickersByEmoji, read from MessangerOutput.data.
 */
public class GetStickersByEmojiOutput {
}
