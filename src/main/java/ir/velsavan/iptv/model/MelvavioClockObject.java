/*
 * Bundles three clock sticker settings in public fields so they can be passed around or stored
 * together; the constructor only copies its arguments.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.story.ClockSticker;

/**
 * A clock sticker's settings: its look, the time it shows (ms since the epoch) and its width in
 * dp.
 */
public class MelvavioClockObject {
    public ClockSticker.ClockMode mode;
    public long date;
    public int size;

    public MelvavioClockObject(ClockSticker.ClockMode mode, long date, int size) {
        this.mode = mode;
        this.date = date;
        this.size = size;
    }
}
