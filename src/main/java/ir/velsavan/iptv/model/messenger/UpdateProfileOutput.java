package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of updateProfile, read from MessangerOutput.data.
 */
public class UpdateProfileOutput {
    public UserObject2 user;
}
