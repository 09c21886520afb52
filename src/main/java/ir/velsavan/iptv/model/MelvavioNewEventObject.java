/*
 * Carries one pushed event: model says which kind it is, profile_id which page it concerns, and
 * text what to show, with getText giving an empty string when text is missing.
 */
package ir.velsavan.iptv.model;

/**
 * A Melvavio event pushed to the device (a like, comment, follow, a live starting or stopping)
 * for one of the account's pages, shown as a notification.
 */
public class MelvavioNewEventObject {

    /** What happened. */
    public enum NotifEnum {
        Request,
        FollowingYou,
        AcceptRequest,
        LikePost,
        LikeComment,
        Comment,
        Mention,
        StartLive,
        StopLive
    }

    public String id;
    /** The account's page the event is for. */
    public String profile_id;
    /**
     * Like the other fields, null until it is set.
     */
    public NotifEnum model;
    public String text;

    /** The text to show; never null. */
    public String getText() {
        return text != null ? text : "";
    }
}
