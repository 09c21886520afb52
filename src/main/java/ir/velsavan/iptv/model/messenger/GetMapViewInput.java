package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getMapView, sent inside a MessengerInput.
 */
public class GetMapViewInput {
}
