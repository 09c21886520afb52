/*
 * Names the user and whether to block or unblock them; the two-argument constructor sets both,
 * while the empty one leaves both null until assigned.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setBlockUser, sent inside a MessengerInput.
 */
public class SetBlockUserInput2 {
    /** Block or unblock. */
    public enum BlockActionEnum {
        Block,
        Unblock
    }

    public String user_guid;
    public BlockActionEnum action;

    public SetBlockUserInput2() {
    }

    public SetBlockUserInput2(String user_guid, BlockActionEnum action) {
        this.user_guid = user_guid;
        this.action = action;
    }
}
