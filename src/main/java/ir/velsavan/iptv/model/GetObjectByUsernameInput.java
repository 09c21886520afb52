/*
 * A single username string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getObjectByUsername: finds a user, channel, group or bot by its username.
 */
public class GetObjectByUsernameInput {
    public String username;
}
