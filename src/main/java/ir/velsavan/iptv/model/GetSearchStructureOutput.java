/*
 * Holds one list of tab objects, which starts out empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of the search structure call: the tabs of the search screen.
 */
public class GetSearchStructureOutput {
    public ArrayList<TabObject> structure = new ArrayList<>();
}
