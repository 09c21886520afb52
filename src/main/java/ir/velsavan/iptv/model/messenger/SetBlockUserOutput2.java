package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setBlockUser, read from MessangerOutput.data.
 */
public class SetBlockUserOutput2 {
    /** The blocked or unblocked user's chat after the change. */
    public ir.velsavan.iptv.model.ChatUpdateObject chat_update;
}
