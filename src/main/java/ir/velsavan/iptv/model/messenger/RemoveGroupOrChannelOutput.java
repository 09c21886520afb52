package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of removeGroup (also removeChannel), read from MessangerOutput.data.
 */
public class RemoveGroupOrChannelOutput {
    /** The removed chat as it is now (marked removed). */
    public ir.velsavan.iptv.model.ChatUpdateObject chat_update;
}
