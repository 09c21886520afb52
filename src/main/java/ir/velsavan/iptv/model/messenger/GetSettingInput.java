package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getNotificationSetting (also getAppearanceSetting, getDataSetting), sent
 * inside a MessengerInput.
 */
public class GetSettingInput {
}
