/*
 * Plain request body; limit is a string rather than a number, and all fields are null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of searchBotSelection: text to look for among a bot selection's choices.
 */
public class SearchBotSelectionInput {
    public String bot_guid;
    public String app_id;
    public String selection_id;
    public String search_text;
    public String limit;
}
