/*
 * Request body; the no-argument constructor leaves username null, and the other constructor sets
 * it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of checkUsername: a username to check before taking it.
 */
public class CheckUsernameInput {
    public String username;

    public CheckUsernameInput() {
    }

    public CheckUsernameInput(String username) {
        this.username = username;
    }
}
