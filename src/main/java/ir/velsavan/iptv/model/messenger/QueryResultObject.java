package ir.velsavan.iptv.model.messenger;

/**
 * One result of an inline bot query, as listed under the message box.
 */
public class QueryResultObject {
    /** Set by the client from the bot that answered, so a chosen result can be sent on its behalf. */
    public String botGuid;
    public String botUsername;
}
