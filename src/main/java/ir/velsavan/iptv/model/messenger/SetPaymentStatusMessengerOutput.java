package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setPaymentStatusMessenger, read from MessangerOutput.data.
 */
public class SetPaymentStatusMessengerOutput {
}
