/*
 * Two ints, score and rank, both 0 unless set.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getJJRank: this user's score and rank in the prediction game.
 */
public class JJGetRankOutput {
    public int score;
    public int rank;
}
