/*
 * Two plain string fields with no logic; both stay null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of searchGlobal: the text to look for among public chats; start_id pages through the
 * results (null for the first page).
 */
public class SearchGlobalInput {
    public String search_text;
    public String start_id;
}
