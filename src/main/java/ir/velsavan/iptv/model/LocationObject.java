/*
 * Carries one latitude and longitude pair in public fields; the empty constructor leaves both at
 * 0.0 until they are set.
 */
package ir.velsavan.iptv.model;

/**
 * A point on the map sent in a location message or a live-location update.
 */
public class LocationObject {
    public double latitude;
    public double longitude;

    public LocationObject() {
    }

    public LocationObject(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
