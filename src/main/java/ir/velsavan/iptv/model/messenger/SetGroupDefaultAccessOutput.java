package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setGroupDefaultAccess, read from MessangerOutput.data.
 */
public class SetGroupDefaultAccessOutput {
}
