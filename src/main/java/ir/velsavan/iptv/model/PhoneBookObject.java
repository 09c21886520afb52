/*
 * Compares entries by phone and both names, so a changed name counts as a different entry;
 * shortPhone is left out of equality.
 */
package ir.velsavan.iptv.model;

/**
 * One phone-book entry as sent to importAddressBook. Equality is by value, so the contacts
 * sync can tell which entries changed since the last upload.
 */
public class PhoneBookObject {
    public String phone;
    public String shortPhone;
    public String first_name;
    public String last_name;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneBookObject)) {
            return false;
        }
        PhoneBookObject other = (PhoneBookObject) o;
        return same(phone, other.phone) && same(first_name, other.first_name) && same(last_name, other.last_name);
    }

    @Override
    public int hashCode() {
        // Hashing by phone alone keeps hashCode consistent with equals: equal entries share a
        // phone, so they share a hash, and entries that differ only in name merely collide.
        return phone != null ? phone.hashCode() : 0;
    }

    private static boolean same(String a, String b) {
        // Treats two nulls as equal, so an entry with no last name matches another entry with
        // none.
        return a == null ? b == null : a.equals(b);
    }
}
