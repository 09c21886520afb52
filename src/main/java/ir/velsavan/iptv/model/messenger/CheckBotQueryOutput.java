/*
 * Tells whether the bot accepts queries, what placeholder text to show, and whether a location
 * should be sent along.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of checkBotQuery, read from MessangerOutput.data.
 */
public class CheckBotQueryOutput {
    /** Whether the bot wants the user's location with each inline query. */
    public enum RequestLocationType {
        None,
        SendLocation
    }

    public String bot_guid;
    public String username;
    public boolean accept_query;
    public String place_holder;
    public RequestLocationType request_location;
}
