/*
 * Server record of one live-location share. status tells whether it is Live or Stopped, and
 * start_time, live_period and last_update_time describe its time window.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.LocationObject;

/**
 * A shared live location: where the sharer is now, since when (seconds), for how long and whether
 * sharing still runs.
 */
public class LiveLocationObject {
    public LocationObject current_location;
    public long start_time;
    public long live_period;
    public long last_update_time;
    public String live_loc_track_id;
    public String device_hash;
    public String user_guid;
    public Status status;

    public enum Status {
        Live, Stopped
    }
}
