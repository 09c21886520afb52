package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getAllStatistics, sent inside a MessengerInput.
 */
public class GetAllStatisticsInput {
    /** The channel whose statistics are asked for. */
    public String channel_guid;
}
