/*
 * The view is an untyped map, empty until the reply fills it.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of getEndpointView: the view as the server describes it.
 */
public class GetEndpointViewOutput {
    public Map<String, Object> view = new HashMap<>();
}
