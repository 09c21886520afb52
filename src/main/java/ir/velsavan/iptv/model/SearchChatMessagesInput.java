/*
 * type defaults to Text and reuses SearchGlobalMessagesInput.TypeEnum, so both searches share one
 * set of kinds.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of searchChatMessages: text or a hashtag to look for in one chat.
 */
public class SearchChatMessagesInput {
    public String object_guid;
    public String search_text;
    public SearchGlobalMessagesInput.TypeEnum type = SearchGlobalMessagesInput.TypeEnum.Text;
}
