/*
 * A list item with home and away teams, a long time, the score as a string and a flag for voting.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * One match: its teams, time, score and whether voting is open.
 */
public class JJMatchObject extends ListItem {
    public String id;
    public JJTeamObject home;
    public JJTeamObject away;
    public long time;
    public String score;
    public boolean can_vote;
}
