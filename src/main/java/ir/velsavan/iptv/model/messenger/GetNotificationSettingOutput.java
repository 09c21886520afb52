/*
 * Wraps the single notification_setting object; it has no initializer, so it is null until set.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getNotificationSetting, read from MessangerOutput.data.
 */
public class GetNotificationSettingOutput {
    public NotificationSettingObject notification_setting;
}
