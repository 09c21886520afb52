/*
 * Has both a single guid and a guid list; user_guids is never initialised, so it stays null unless
 * set.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of getUserInfo: one user by guid; a null guid asks for the signed-in account.
 */
public class GetUserInfoInput {
    public String user_guid;
    public ArrayList<String> user_guids;
}
