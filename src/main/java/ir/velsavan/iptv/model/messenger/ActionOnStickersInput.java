/*
 * Asks the server to add or remove one sticker set, named by sticker_set_id, for the account.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of actionOnStickers, sent inside a MessengerInput.
 */
public class ActionOnStickersInput {
    /** What to do with the sticker set. */
    public enum ActionOnStickersEnum {
        Add,
        Remove
    }

    public String sticker_set_id;
    public ActionOnStickersEnum action;
}
