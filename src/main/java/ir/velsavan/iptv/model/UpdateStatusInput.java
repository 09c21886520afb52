/*
 * Request body whose only content is one LocationObject.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of updateStatus: the user's present state, here the device location.
 */
public class UpdateStatusInput {
    public LocationObject location;
}
