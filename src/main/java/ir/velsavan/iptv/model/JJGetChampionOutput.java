/*
 * A single JJTeamObject field that stays null unless filled.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getJJChampion: the team this user picked as champion, if any.
 */
public class JJGetChampionOutput {
    public JJTeamObject team;
}
