/*
 * Plain reply holder: a list of results with a paging id for the next query, an optional button
 * for switching to a private chat, and layout hints.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Reply payload of sendBotQuery, read from MessangerOutput.data.
 */
public class SendBotQueryOutput {
    /** How the results are laid out: as a media grid or as a list. */
    public enum PersentationType {
        Media
    }

    /** How each result is previewed; the server sends it and the result cells read it. */
    public enum PreviewType {
    }

    public int cache_timeout;
    public ArrayList<QueryResultObject> results;
    /**
     * Its name matches start_id in SendBotQueryInput, where it can be passed to ask for further
     * results.
     */
    public String next_start_id;
    public SwitchBotObject switch_bot;
    public PersentationType presentation;
    public PreviewType preview_type;
}
