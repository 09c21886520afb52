/*
 * A saved flag plus home, away and draw counts, each 0 unless set.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of voteJJ: whether the vote was saved and the new counts.
 */
public class JJVoteOutput {
    public boolean is_saved;
    public int home_votes;
    public int away_votes;
    public int draw_votes;
}
