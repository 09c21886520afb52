/*
 * Wraps the account's appearance preferences returned by getAppearanceSetting.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getAppearanceSetting, read from MessangerOutput.data.
 */
public class GetAppearanceSettingOutput {
    public AppearanceSettingObject appearance_setting;
}
