/*
 * A league id and a group id, both plain strings.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getJJMatchAndTeamList: the matches and teams of one group.
 */
public class JJGetMatchAndTeamListInput {
    public String league_id;
    public String group_id;
}
