/*
 * Carries one int type telling whoever receives it which photo-network list to reload; the two
 * constants are the values defined here.
 */
package ir.velsavan.iptv.fragment.melvavio;

/**
 * A request, handed to the main activity, to refresh one part of the photo network screens: the
 * new-events list after its counters were cleared, or the follow-request list after it was opened.
 * The type says which list must reload.
 */
public class MelvavioRefreshEvent {
    public static final int TYPE_NEW_EVENTS = 1;
    public static final int TYPE_REFRESH_FOLLOW_REQUESTS = 2;

    public final int type;

    public MelvavioRefreshEvent(int type) {
        this.type = type;
    }
}
