/*
 * Plain request body: app_id names the app and duration is a long.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of sendAppUsage: how long a mini app was used.
 */
public class SendAppUsageInput {
    public String app_id;
    public long duration;
}
