/*
 * Plain data for one styled span, located by offset and length into the message text.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * One formatted span of a message text: its start, its length and its style (or the guid of the
 * mentioned chat for a mention).
 */
public class MetaDataPartObject {
    /**
     * Offset where the span starts; the span covers from_index up to from_index + length.
     */
    public int from_index;
    public int length;
    public MetaType type;
    public String mention_text_object_guid;

    public enum MetaType {
        Bold, Italic, Mono, Pre, MentionText
    }
}
