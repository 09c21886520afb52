/*
 * type defaults to Text, so a caller searching for a hashtag must set Hashtag itself; start_id is
 * a string and stays null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of searchGlobalMessages: a text or a hashtag (without '#') to look for in the messages
 * of all chats; start_id pages through the results.
 */
public class SearchGlobalMessagesInput {

    /** Whether search_text is plain text or a hashtag. */
    public enum TypeEnum {
        Text,
        Hashtag
    }

    public String search_text;
    public TypeEnum type = TypeEnum.Text;
    public String start_id;
}
