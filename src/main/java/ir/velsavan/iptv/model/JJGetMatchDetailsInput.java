/*
 * One match_id string and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getJJMatchDetails: the match to read.
 */
public class JJGetMatchDetailsInput {
    public String match_id;
}
