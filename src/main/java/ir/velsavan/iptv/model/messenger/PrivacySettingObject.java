/*
 * Plain holder in which six settings take an AccessLevelEnum and one takes a month count.
 * ParameterNameEnum lists the same seven names as the fields, so a field and its constant must be
 * renamed together.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * The user's privacy settings as the server stores them.
 */
public class PrivacySettingObject {
    /** Who may see or do something. */
    public enum AccessLevelEnum {
        Everybody,
        MyContacts,
        Nobody
    }

    /** Names of the settings, as sent in SetSettingInput. */
    public enum ParameterNameEnum {
        show_my_last_online,
        show_my_phone_number,
        show_my_profile_photo,
        link_forward_message,
        can_join_chat_by,
        can_called_by,
        /**
         * Unlike the other six, this setting carries a number, not an AccessLevelEnum.
         */
        delete_account_not_active_months
    }

    public AccessLevelEnum show_my_last_online;
    public AccessLevelEnum show_my_phone_number;
    public AccessLevelEnum show_my_profile_photo;
    public AccessLevelEnum link_forward_message;
    public AccessLevelEnum can_join_chat_by;
    public AccessLevelEnum can_called_by;
    /** Months without activity after which the account is deleted. */
    public int delete_account_not_active_months;
}
