/*
 * Rows are untyped maps from names to Object values, cast by whoever reads them.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getPage: the page title and its rows as the server describes them.
 */
public class GetPageOutput {
    public String title;
    public ArrayList<java.util.Map<String, Object>> rows = new ArrayList<>();
}
