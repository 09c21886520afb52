/*
 * The empty constructor leaves username null; the other stores the given name as is, without
 * stripping any '@'.
 */
package ir.velsavan.iptv.model;

/**
 * A mention of a profile placed on a story (the username without its '@'), sent as one of the
 * story's widgets.
 */
public class MentionStoryObject {
    public String username;

    public MentionStoryObject() {
    }

    public MentionStoryObject(String username) {
        this.username = username;
    }
}
