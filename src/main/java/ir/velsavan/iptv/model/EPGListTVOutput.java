/*
 * Reply listing programmes as TvEpisodeObjectAbs rows, in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getEpgListTv: the channel's programmes of the day.
 */
public class EPGListTVOutput {
    public ArrayList<TvEpisodeObjectAbs> episodes = new ArrayList<>();
}
