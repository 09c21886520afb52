/*
 * data maps names to untyped Object values, so readers must cast each value themselves.
 */
package ir.velsavan.iptv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of getDynamicPageData: the view's data as name/value pairs.
 */
public class GetDynamicPageDataOutput {
    public Map<String, Object> data = new HashMap<>();
    public String next_start_id;
}
