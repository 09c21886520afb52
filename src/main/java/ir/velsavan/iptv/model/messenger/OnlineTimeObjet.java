/*
 * Plain holder in which type chooses whether exact_time or approximate_period applies.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * A user's last-seen time: either exact (seconds) or, when the user hides it, an approximate
 * period. The class name keeps the server's spelling.
 */
public class OnlineTimeObjet {
    public Type type;
    /**
     * Read only when type is Exact; UserObject2 compares it with the current time in seconds.
     */
    public long exact_time;
    public ApproximatePeriodEnum approximate_period;

    public enum Type {
        Exact, Approximate
    }

    public enum ApproximatePeriodEnum {
        Recently, LastWeek, LastMonth, LongTime
    }
}
