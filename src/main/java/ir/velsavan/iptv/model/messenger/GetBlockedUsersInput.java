/*
 * Requests blocked users from start_id onward, where start_id is taken from the previous reply's
 * next_start_id.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getBlockedUsers, sent inside a MessengerInput.
 */
public class GetBlockedUsersInput {
    public String start_id;

    public GetBlockedUsersInput() {
    }

    public GetBlockedUsersInput(String start_id) {
        this.start_id = start_id;
    }
}
