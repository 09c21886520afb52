package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getSuggestedInlineBot, sent inside a MessengerInput.
 */
public class GetSuggestedInlineBotInput {
}
