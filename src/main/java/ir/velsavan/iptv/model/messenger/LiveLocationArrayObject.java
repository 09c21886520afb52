/*
 * Wraps the list in one object so the whole list serialises as a single value; the list starts
 * empty rather than null.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.fragment.messanger.LocationFragment;

import java.util.ArrayList;

/**
 * Wrapper that lets the list of the user's running live-location shares be stored as one JSON
 * value in the preferences.
 */
public class LiveLocationArrayObject {
    public ArrayList<LocationFragment.SharingLocationInfo> sharingLocationInfos = new ArrayList<>();
}
