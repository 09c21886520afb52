/*
 * Request body; the date is sent as a plain string, not as a date type.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getEpgListTv: one channel's programmes of one day.
 */
public class EPGListInput {
    public String channel_id;
    public String date;
}
