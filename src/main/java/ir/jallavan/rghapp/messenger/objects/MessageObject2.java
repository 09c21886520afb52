/*
 * A mutable holder with public fields and no logic. Fields that are never set keep Java's defaults
 * of 0 and null, so author_type can be null.
 */
package ir.jallavan.rghapp.messenger.objects;

/**
 * The core of a chat message as the server sends it: id, author and text. The full message model
 * (ir.velsavan.iptv.model.messenger.RGHMessage) extends it, and chat previews share its
 * AuthorTypeEnum.
 */
public class MessageObject2 {
    public long message_id;
    public String author_object_guid;
    public AuthorTypeEnum author_type;
    public String text;
    /** Send time in seconds. */
    public long time;

    public enum AuthorTypeEnum {
        User, Bot, Channel, Service
    }
}
