/*
 * params holds string name/value pairs and starts empty; callers add entries before sending.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Payload of getEndpointData: the data behind a server endpoint.
 */
public class GetEndpointDataInput {
    public String endpoint;
    public Map<String, String> params = new HashMap<>();
}
