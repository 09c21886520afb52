/*
 * A mutable holder whose type starts as Empty, so a new instance means "no attachment" until a
 * caller sets another kind. geo stays null unless it is assigned.
 */
package ir.jallavan.rghapp.messenger.objects;

/**
 * Groups the media kinds a message body can carry; MessageItem uses MediaType.Empty to tell a
 * message without any attachment.
 */
public class MessageMedia {

    /** Kind of attachment of a message. */
    public enum MediaType {
        Empty,
        Photo,
        Video,
        Document,
        Audio,
        Geo,
        Contact
    }

    public MediaType type = MediaType.Empty;
    /** The point of a Geo attachment. */
    public ir.velsavan.iptv.model.LocationObject geo;
}
