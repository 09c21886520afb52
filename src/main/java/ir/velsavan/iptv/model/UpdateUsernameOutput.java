/*
 * Reply with the exist flag and the updated account as a UserObject2.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.model.messenger.UserObject2;

/**
 * Reply of updateUsername: whether the username was taken for this account, and the account after
 * the change.
 */
public class UpdateUsernameOutput {
    public boolean exist;
    public UserObject2 user;
}
