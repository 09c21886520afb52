/*
 * Wraps the single privacy_setting object; it has no initializer, so it is null until set.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getPrivacySetting, read from MessangerOutput.data.
 */
public class GetPrivacySettingOutput {
    public PrivacySettingObject privacy_setting;
}
