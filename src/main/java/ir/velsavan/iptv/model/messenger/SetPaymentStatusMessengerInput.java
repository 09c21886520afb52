package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setPaymentStatusMessenger, sent inside a MessengerInput.
 */
public class SetPaymentStatusMessengerInput {
}
