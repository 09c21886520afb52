package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getWallpapersAlt, sent inside a MessengerInput.
 */
public class GetWallpapersInput {
}
