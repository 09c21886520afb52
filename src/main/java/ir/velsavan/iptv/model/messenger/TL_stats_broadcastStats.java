/*
 * Plain reply holder of four counters, kept as long so values beyond int range still fit.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getAllStatistics, read from MessangerOutput.data.
 */
public class TL_stats_broadcastStats {
    /** Channel statistics: members, average views and shares of a post, members with notifications on. */
    public long followers;
    public long views_per_post;
    public long shares_per_post;
    public long enabled_notifications;
}
