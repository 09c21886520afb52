/*
 * A list item with id, name, flag, points and rank fields.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * One team of the league: its name, flag and standing. presenterIsSelected marks it in pickers.
 */
public class JJTeamObject extends ListItem {
    public String id;
    public String name;
    public String flag;
    public int points;
    public int rank;
    public boolean presenterIsSelected;

    public String getName() {
        // A null name becomes an empty string, so labels never show null.
        return name != null ? name : "";
    }
}
