/*
 * League id and team id strings, and nothing else.
 */
package ir.velsavan.iptv.model;

/**
 * Body of setJJChampion: the team picked as champion.
 */
public class JJSetChampionInput {
    public String league_id;
    public String team_id;
}
