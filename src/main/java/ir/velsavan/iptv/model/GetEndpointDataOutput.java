/*
 * Values are untyped Objects; readers cast each one to the type they expect.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of getEndpointData: the endpoint's data as name/value pairs.
 */
public class GetEndpointDataOutput {
    public Map<String, Object> data = new HashMap<>();
}
