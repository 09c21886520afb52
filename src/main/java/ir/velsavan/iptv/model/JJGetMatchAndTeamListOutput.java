/*
 * Two separate lists, teams and matches, each starting empty; each match also carries its own home
 * and away team objects.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getJJMatchAndTeamList: the group's teams and matches.
 */
public class JJGetMatchAndTeamListOutput {
    public ArrayList<JJTeamObject> teams = new ArrayList<>();
    public ArrayList<JJMatchObject> matches = new ArrayList<>();
}
