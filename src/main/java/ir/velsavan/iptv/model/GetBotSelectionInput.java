/*
 * All five fields are strings, limit included, so the page size travels as text.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getBotSelection: the choices a bot offers for one selection.
 */
public class GetBotSelectionInput {
    public String bot_guid;
    public String selection_id;
    public String start_id;
    public String app_id;
    public String limit;
}
