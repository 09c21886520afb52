package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getCurrentLiveLocation, sent inside a MessengerInput.
 */
public class GetCurrentLiveLocationInput {
}
