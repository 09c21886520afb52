package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getBotInfo, sent inside a MessengerInput.
 */
public class GetBotInfoInput {
}
