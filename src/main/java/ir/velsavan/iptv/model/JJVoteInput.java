/*
 * A match id and the vote as a free-form string.
 */
package ir.velsavan.iptv.model;

/**
 * Body of voteJJ: the predicted result of a match.
 */
public class JJVoteInput {
    public String match_id;
    public String vote;
}
