/*
 * Summary of one call: its id, whether it used video, its duration and a free-form status string.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * The call summary carried by a call message.
 */
public class MessageCallData {
    public String call_id;
    public boolean is_video;
    public long duration;
    public String call_status;
}
