/*
 * Stores an emoji with its matched label; both are given to the constructor and neither is checked
 * for null.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * One ":keyword" suggestion of the message box: the emoji and the keyword that matched it.
 */
public class EmojiSuggestion {
    public String emoji;
    public String label;

    public EmojiSuggestion(String emoji, String label) {
        this.emoji = emoji;
        this.label = label;
    }
}
