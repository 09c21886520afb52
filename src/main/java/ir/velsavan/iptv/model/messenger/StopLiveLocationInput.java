package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of stopLiveLocation, sent inside a MessengerInput.
 */
public class StopLiveLocationInput {
}
