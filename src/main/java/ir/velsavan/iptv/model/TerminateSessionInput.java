/*
 * Request body naming, by session_key, the session to end.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of terminateSession: ends one of this account's other sessions.
 */
public class TerminateSessionInput {
    public String session_key;
}
