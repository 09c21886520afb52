package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setBlockUser, read from MessangerOutput.data.
 */
public class SetBlockUserOutput2 {
}
