package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getPaymentInfoMessenger, sent inside a MessengerInput.
 */
public class GetPaymentInfoMessengerInput {
}
