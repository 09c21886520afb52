/*
 * Plain request body of string fields only; any field that is not set stays null.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of registerDevice: the push token and device description of this installation.
 */
public class RegisterDeviceInput {
    public String token;
    public String token_type;
    public String device_model;
    public String system_version;
    public String app_version;
    public String lang_code;
    public String device_hash;
}
