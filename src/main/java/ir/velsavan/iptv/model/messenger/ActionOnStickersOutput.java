/*
 * Reply giving the sticker set's state after the action: active, archived or removed.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of actionOnStickers, read from MessangerOutput.data.
 */
public class ActionOnStickersOutput {
    /** State of the sticker set after the action. */
    public enum StickerStateEnum {
        Active,
        Archived,
        Removed
    }

    public StickerStateEnum new_state;
}
