package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getPaymentInfoMessenger, read from MessangerOutput.data.
 */
public class GetPaymentInfoMessengerOutput {
}
