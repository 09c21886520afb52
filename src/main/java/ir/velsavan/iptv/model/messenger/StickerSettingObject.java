/*
 * Holds a single choice: suggest from all sets, from installed sets only, or make no suggestions.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Whether stickers are suggested while typing an emoji, and from which sets.
 */
public class StickerSettingObject {
    public SuggestTypeEnum suggest_stickers_by_emoji;

    public enum SuggestTypeEnum {
        All, Installed, None
    }
}
