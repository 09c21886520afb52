/*
 * Carries every editable page field at once, plus a set that names the ones that changed; unnamed
 * fields are still present with their defaults.
 */
package ir.velsavan.iptv.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Payload of updateProfile (Melvavio): the page fields to change, named in updated_parameters.
 */
public class InstaUpdateProfileInput {
    public String profile_id;
    public String username;
    public String name;
    public String bio;
    public String email;
    public String website;
    public String phone;
    public MelvavioProfileObject.ProfileStatusEnum profile_status;
    public boolean is_message_allowed;
    public boolean is_mute;
    /**
     * A HashSet, so a parameter added twice is recorded once.
     */
    public Set<MelvavioProfileObject.UpdatedParameterEnum> updated_parameters = new HashSet<>();
}
