/*
 * A programme row whose status is worked out from start_time, duration and current_time, all in
 * seconds, and whose start is formatted as a clock time.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * One programme of a TV channel: name, image, channel and times (seconds). Its status says whether
 * it is past, on air or to come, measured against current_time.
 */
public class TvEpisodeObjectAbs extends ListItem {
    /** Where the programme stands against the current time. */
    public enum StatusType {
        archive,
        playing,
        future
    }

    public String id;
    public String name;
    public String image_url;
    public String channel;
    public int duration;
    public long start_time;
    public long current_time;
    public int presenterPosition;

    public StatusType getStatusType() {
        if (current_time < start_time) {
            return StatusType.future;
        }
        // Playing runs from start_time up to but not including start_time + duration; with start
        // 1000 and duration 1800, current 2799 is playing, 2800 is archive and 999 is future.
        if (current_time < start_time + duration) {
            return StatusType.playing;
        }
        return StatusType.archive;
    }

    /** The start time as HH:mm in the device's time zone. */
    public String getStartTimeString() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US);
        // start_time is a long, so the multiplication to milliseconds does not overflow for second
        // values; the formatter uses the device's default time zone.
        return format.format(new java.util.Date(start_time * 1000));
    }
}
