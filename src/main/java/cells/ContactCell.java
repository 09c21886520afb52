/*
 * Maps a Contact onto UserCell's row. It picks a title and a phone line from the contact and hands
 * them, with the contact's messenger user, to UserCell.setData, which draws the avatar and the
 * texts.
 */
package cells;

import android.content.Context;

import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.model.Contact;

/**
 * A list row for one phone-book contact: the contact's name and first phone number, with the
 * avatar of the messenger user behind the contact when there is one.
 */
public class ContactCell extends UserCell {

    public ContactCell(Context context, int padding, int checkBoxType, boolean admin, boolean needDivider) {
        super(context, padding, checkBoxType, admin, needDivider);
    }

    /**
     * Shows the contact. A null name is the contact's display name (its first and last name when
     * it has none), a null status its first phone number.
     */
    public void setData(Contact contact, CharSequence name, CharSequence status, int resId) {
        if (contact == null) {
            super.setData(null, name, status, resId);
            return;
        }
        // A nameForUi with no characters counts as missing, so the joined first and last name is
        // used instead.
        String title = contact.nameForUi != null && !contact.nameForUi.isEmpty()
                ? contact.nameForUi : ContactsManager.joinNames(contact.first_name, contact.last_name);
        // With no phones the status is null, which makes UserCell hide the status line.
        CharSequence phone = contact.phones.isEmpty() ? null : contact.phones.get(0);
        super.setData(contact.userObject2, name != null ? name : title, status != null ? status : phone, resId);
    }
}
