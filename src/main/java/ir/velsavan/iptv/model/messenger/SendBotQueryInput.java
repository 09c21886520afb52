/*
 * Plain request holder: the bot's username, the typed query, a start id for paging and an optional
 * location.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.LocationObject;

/**
 * Request payload of sendBotQuery, sent inside a MessengerInput.
 */
public class SendBotQueryInput {
    public String bot_username;
    public String query;
    public String start_id;
    public LocationObject location;
}
