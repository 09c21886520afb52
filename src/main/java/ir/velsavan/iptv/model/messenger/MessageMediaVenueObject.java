/*
 * Holds no logic; venue_id is meaningful together with provider, since the id comes from that
 * service, and venue_type is kept as an unchecked string.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.LocationObject;

/**
 * A place (venue) that a location message can carry: its position, name and address, and the
 * place-search service and id it came from. The venue-search adapters list these.
 */
public class MessageMediaVenueObject {
    public LocationObject location;
    public String title;
    public String address;
    public String provider;
    public String venue_id;
    public String venue_type;
}
