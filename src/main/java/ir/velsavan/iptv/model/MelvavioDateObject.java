/*
 * Holds the three values a date sticker is drawn from; the constructor stores them as given and
 * nothing checks their ranges.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.story.DateSticker;

/**
 * A date sticker's settings: its theme, the date it shows (ms since the epoch) and its width in
 * dp.
 */
public class MelvavioDateObject {
    public DateSticker.DateTheme theme;
    public long date;
    public int size;

    public MelvavioDateObject(DateSticker.DateTheme theme, long date, int size) {
        this.theme = theme;
        this.date = date;
        this.size = size;
    }
}
