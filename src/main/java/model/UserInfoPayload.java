/*
 * Holds a user object, its details, and profile fields: names, username, bio, verified and blocked
 * flags, and a code.
 */
package model;

import ir.velsavan.iptv.model.messenger.UserObject2;

public class UserInfoPayload {
    public UserInfoDetails info;
    public UserObject2 user;
    public boolean isVerified;
    public String firstName;
    public String lastName;
    public int code;
    public String bio;
    public boolean isBlocked;
    public String username;
}
