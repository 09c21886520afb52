/*
 * Has a no-argument constructor for an empty instance and a one-argument constructor that sets the
 * hashtag string.
 */
package ir.velsavan.iptv.model;

/**
 * A hashtag placed on a story (the tag without its '#'), sent as one of the story's widgets.
 */
public class HashtagStoryObject {
    public String hashtag;

    public HashtagStoryObject() {
    }

    public HashtagStoryObject(String hashtag) {
        this.hashtag = hashtag;
    }
}
