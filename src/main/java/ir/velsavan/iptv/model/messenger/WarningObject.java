/*
 * Two public strings, a message and a URL, with no defaults or checks.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Warning shown on a user, group, channel, bot or service profile (for example a scam notice);
 * stored as JSON next to the profile in the local database.
 */
public class WarningObject {
    public String message;
    public String url;
}
