/*
 * score and rank default to zero; items holds LinkItem entries, empty until filled.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getClubInfo: the user's club score, rank and the rows of the club page.
 */
public class GetClubInfoOutput {
    public int score;
    public int rank;
    public ArrayList<LinkItem> items = new ArrayList<>();
}
