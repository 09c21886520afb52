/*
 * Request body with the single username field to set.
 */
package ir.velsavan.iptv.model;

/**
 * Body of updateUsername: the username this account wants.
 */
public class UpdateUsernameInput {
    public String username;
}
