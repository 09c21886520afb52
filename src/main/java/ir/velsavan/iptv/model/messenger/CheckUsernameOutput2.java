package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of checkUsernameAlt, read from MessangerOutput.data.
 */
public class CheckUsernameOutput2 {
}
