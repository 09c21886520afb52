package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getServiceInfo, sent inside a MessengerInput.
 */
public class GetServiceInfoInput {
}
