package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getMapView, read from MessangerOutput.data.
 */
public class GetMapViewOutput {
}
