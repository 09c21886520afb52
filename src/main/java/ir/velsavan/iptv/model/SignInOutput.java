/*
 * status is the field to check first, since on the three error statuses user and auth may be left
 * null.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

/**
 * Reply of signIn: on OK the signed-in user and the session token ({@code auth}) the client keeps.
 */
public class SignInOutput {

    /** Result of checking the code. */
    public enum Status {
        OK,
        CodeIsInvalid,
        CodeIsExpired,
        CodeIsUsed
    }

    public Status status;
    public UserObject2 user;
    public String auth;
}
