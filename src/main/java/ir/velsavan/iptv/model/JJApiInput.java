/*
 * One league_id string field and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Body of the football-league calls that only name the league.
 */
public class JJApiInput {
    public String league_id;
}
