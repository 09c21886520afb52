/*
 * Channels are TVChannelAbs entries in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getEpgPageTv: the channels of the programme guide.
 */
public class GetEPGPageOutput {
    public ArrayList<TVChannelAbs> channels = new ArrayList<>();
}
