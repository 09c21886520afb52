/*
 * Header row of the club page, carrying the score and rank as ints.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * The head row of the club page: the user's score and rank.
 */
public class ClubHeaderItem extends ListItem {
    public int score;
    public int rank;
}
