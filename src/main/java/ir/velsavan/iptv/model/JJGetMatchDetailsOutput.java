/*
 * The match plus three int vote counts, each 0 unless set.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getJJMatchDetails: the match and its vote counts.
 */
public class JJGetMatchDetailsOutput {
    public JJMatchObject match;
    public int home_votes;
    public int away_votes;
    public int draw_votes;
}
