/*
 * One list of group name strings, which starts out empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getJJGroupsTabs: the names of the league's groups.
 */
public class JJGetGroupsTabsOutput {
    public ArrayList<String> groups = new ArrayList<>();
}
