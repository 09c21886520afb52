/*
 * Holds new names and a bio; using a Set keeps updated_parameters free of duplicate field names.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.Set;

/**
 * Request payload of updateProfile, sent inside a MessengerInput.
 */
public class UpdateProfileInput {
    public String first_name;
    public String last_name;
    public String bio;
    /** Names of the fields above that this request changes. */
    public Set<String> updated_parameters;
}
