/*
 * One list of team objects, which starts empty; each team carries its points and rank.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getJJTable: the league table rows.
 */
public class JJGetTableOutput {
    public ArrayList<JJTeamObject> teams = new ArrayList<>();
}
