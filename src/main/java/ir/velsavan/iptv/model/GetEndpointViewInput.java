/*
 * A single endpoint string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getEndpointView: the view description behind a server endpoint.
 */
public class GetEndpointViewInput {
    public String endpoint;
}
