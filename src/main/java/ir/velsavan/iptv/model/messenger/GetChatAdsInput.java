package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getChatAds, sent inside a MessengerInput.
 */
public class GetChatAdsInput {
}
