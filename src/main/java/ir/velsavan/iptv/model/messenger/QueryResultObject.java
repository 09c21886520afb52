/*
 * Plain holder of one bot query result: the server's fields sit beside botGuid and botUsername,
 * which identify the bot that answered.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * One result of an inline bot query, as listed under the message box.
 */
public class QueryResultObject {
    /** Set by the client from the bot that answered, so a chosen result can be sent on its behalf. */
    public String botGuid;
    public String botUsername;
    /** The result's id, sent back when it is chosen. */
    public String id;
    public String title;
    public String description;
    /** Picture of the result, when it has one. */
    public String thumb_url;
}
