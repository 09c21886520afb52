/*
 * Plain holder of nine on/off notification flags, each false until set. Every ParameterNameEnum
 * constant matches the name of exactly one boolean field. A setting can therefore be named by its
 * constant, and renaming a field or a constant on one side only breaks that one-to-one pairing.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Notification preferences of the account, per chat kind and inside the app.
 */
public class NotificationSettingObject {
    /** The names of the settings, as keys of a SetSettingInput that changes them. */
    public enum ParameterNameEnum {
        user_notification,
        user_message_preview,
        group_notification,
        group_message_preview,
        channel_notification,
        channel_message_preview,
        in_app_sound,
        in_app_preview,
        new_contacts
    }

    public boolean user_notification;
    public boolean user_message_preview;
    public boolean group_notification;
    public boolean group_message_preview;
    public boolean channel_notification;
    public boolean channel_message_preview;
    public boolean in_app_sound;
    public boolean in_app_preview;
    public boolean new_contacts;
}
