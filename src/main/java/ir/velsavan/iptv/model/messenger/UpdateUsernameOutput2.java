package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of updateUsername, read from MessangerOutput.data.
 */
public class UpdateUsernameOutput2 {
}
