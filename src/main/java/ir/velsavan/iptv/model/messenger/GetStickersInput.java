/*
 * Carries a page position (start_id) and a search text; both default to null when left unset.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getStickers (also getStickersAlt), sent inside a MessengerInput.
 */
public class GetStickersInput {
    public String start_id;
    public String search_text;
}
