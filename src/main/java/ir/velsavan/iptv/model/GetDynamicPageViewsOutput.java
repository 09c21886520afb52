/*
 * Each view is an untyped Map from names to Object values, cast by its reader.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reply of getDynamicPageViews: the views of the page as the server describes them.
 */
public class GetDynamicPageViewsOutput {
    public ArrayList<Map<String, Object>> views = new ArrayList<>();
}
