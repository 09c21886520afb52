/*
 * Settings root; messengerSettingObject starts as a fresh MessengerChildLockObject, so a new
 * object begins with a non-null messenger part.
 */
package ir.velsavan.iptv.model;

/**
 * The child lock's stored settings. Its messenger part says which chats may be reached; it is
 * kept per account by AppPreferences as JSON.
 */
public class ChildLockSettingObject {
    public MessengerChildLockObject messengerSettingObject = new MessengerChildLockObject();
}
