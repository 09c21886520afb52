package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of addGroup, read from MessangerOutput.data.
 */
public class AddGroupOutput {
}
