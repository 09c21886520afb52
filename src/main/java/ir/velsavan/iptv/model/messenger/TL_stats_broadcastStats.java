package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getAllStatistics, read from MessangerOutput.data.
 */
public class TL_stats_broadcastStats {
}
