package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getInlineBots, sent inside a MessengerInput.
 */
public class GetInlineBotsInput {
}
