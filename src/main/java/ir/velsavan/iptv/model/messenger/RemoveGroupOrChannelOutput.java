package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of removeGroup (also removeChannel), read from MessangerOutput.data.
 */
public class RemoveGroupOrChannelOutput {
}
