package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setCurrentLiveLocation, sent inside a MessengerInput.
 */
public class SetCurrentLiveLocationInput {
}
