/*
 * A per-account key-value store over SharedPreferences, in which every key is a Key constant and
 * its name() is the stored name. Simple values go straight to the file through apply(). The
 * signed-in user and the child-lock rules are also kept in memory, parsed from JSON once. Several
 * methods are alternative names for the same getter or setter.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.content.SharedPreferences;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChildLockSettingObject;
import ir.velsavan.iptv.model.messenger.UserObject2;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * One account's own settings, kept in a SharedPreferences file of that account: the auth token
 * the login screens store, the state of a pending SMS code (hash, digit count, time, phone), the
 * signed-in user, and a few more values named by {@link Key}. Each account has one instance.
 */
public class AppPreferences {

    /** The names under which values are stored. Renaming one leaves its saved value behind. */
    public enum Key {
        /**
         * The stored name of each entry is the constant's name() exactly as written.
         */
        auth1,
        phone,
        lastEnteredPhone,
        lastHashCode,
        lastDigitCount,
        lastTimeGetHashCode,
        lastHashCodeSentPhone,
        isSina,
        isSentSinaLogin,
        getDataCenterOutputObject,
        MelvavioAddCommentMargin,
        currentUser,
        childLockSetting,
        lastLocation,
        token780,
        sessionKey780,
        pinKey780
    }

    private static final String FILE_PREFIX = "mainConfig";
    /**
     * There is one slot per account number. getInstance fills a slot the first time that account
     * is asked for.
     */
    private static final AppPreferences[] instances = new AppPreferences[UserConfig.MAX_ACCOUNT_COUNT];

    private final int account;
    private SharedPreferences preferences;
    /** The child-lock rules read from or written to the file, kept so every screen edits one object. */
    private ChildLockSettingObject childLockSettings;
    /** The user read from or written to the file, kept to spare parsing on each call. */
    private UserObject2 currentUser;

    private AppPreferences(int account) {
        this.account = account;
    }

    public static AppPreferences getInstance(int account) {
        if (!UserConfig.isValidAccount(account)) {
            throw new IllegalArgumentException("no such account: " + account);
        }
        // Locking on the array lets concurrent first calls for one account share a single
        // instance.
        synchronized (instances) {
            AppPreferences prefs = instances[account];
            if (prefs == null) {
                prefs = new AppPreferences(account);
                instances[account] = prefs;
            }
            return prefs;
        }
    }

    /** The same as {@link #getInstance(int)}. */
    public static AppPreferences forAccount(int account) {
        return getInstance(account);
    }

    /**
     * The file is looked up through the current app context on each use, because the context is
     * set after this class loads and may be replaced (a new Application under test); the cached
     * user is dropped when the file changes.
     */
    private synchronized SharedPreferences prefs() {
        SharedPreferences current = ApplicationLoader.applicationContext.getSharedPreferences(
                FILE_PREFIX + UserConfig.getAcountAppendString(account), Context.MODE_PRIVATE);
        // Only the cached user is reset here. The child-lock rules are kept in memory across a
        // change of file.
        if (current != preferences) {
            preferences = current;
            currentUser = null;
        }
        return current;
    }

    /** The stored text, or "" when nothing is stored. */
    public String getString(Key key) {
        // With nothing stored this gives "", never null. Use the two-argument form to tell
        // "absent" apart from "empty".
        return getString(key, "");
    }

    public String getString(Key key, String defaultValue) {
        return prefs().getString(key.name(), defaultValue);
    }

    /** The same as putString. */
    public void setString(Key key, String value) {
        putString(key, value);
    }

    public void putString(Key key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs().edit().putString(key.name(), value).apply();
    }

    public long getLong(Key key, long defaultValue) {
        return prefs().getLong(key.name(), defaultValue);
    }

    public void putLong(Key key, long value) {
        prefs().edit().putLong(key.name(), value).apply();
    }

    /** The same as {@link #putLong(Key, long)}. */
    public void putValue(Key key, long value) {
        putLong(key, value);
    }

    public int getInt(Key key, int defaultValue) {
        return prefs().getInt(key.name(), defaultValue);
    }

    public void putInt(Key key, int value) {
        prefs().edit().putInt(key.name(), value).apply();
    }

    public boolean getBoolean(Key key, boolean defaultValue) {
        return prefs().getBoolean(key.name(), defaultValue);
    }

    public void putBoolean(Key key, boolean value) {
        prefs().edit().putBoolean(key.name(), value).apply();
    }

    /** Whether the login screen last chose its second (page 1) layout. */
    public boolean isSina() {
        return getBoolean(Key.isSina, false);
    }

    /** The same flag as {@link #isSina()}, read by the change-number screen. */
    public boolean isRubikaLoginPreferred() {
        return isSina();
    }

    /**
     * The signed-in user of this account. Before any user is stored this is an empty user whose
     * user_guid is "", so that comparisons with other guids simply fail.
     */
    public synchronized UserObject2 getCurrentUser() {
        SharedPreferences file = prefs();
        if (currentUser == null) {
            // The stored user is JSON under the currentUser key. An empty string means no user was
            // ever stored.
            String json = file.getString(Key.currentUser.name(), "");
            if (!json.isEmpty()) {
                try {
                    currentUser = ApplicationLoader.getGson().fromJson(json, UserObject2.class);
                } catch (RuntimeException e) {
                    // Unparsable JSON is treated like a missing user rather than raising an error.
                    currentUser = null;
                }
            }
            if (currentUser == null) {
                // This user is made fresh on each call and not cached, so changes made to it are
                // lost. Use setCurrentUser to keep a user.
                UserObject2 empty = new UserObject2();
                empty.user_guid = "";
                return empty;
            }
        }
        return currentUser;
    }

    /** Stores the signed-in user; null forgets it. */
    public synchronized void setCurrentUser(UserObject2 user) {
        currentUser = user;
        if (user == null) {
            // Removing the key is needed here, since putString would store the JSON "null", which
            // would then parse back to no user.
            prefs().edit().remove(Key.currentUser.name()).apply();
        } else {
            putString(Key.currentUser, ApplicationLoader.getGson().toJson(user));
        }
    }

    /** The same as {@link #getCurrentUser()}. */
    public UserObject2 getUser() {
        return getCurrentUser();
    }

    /** The same as {@link #getCurrentUser()}. */
    public UserObject2 getMyUser() {
        return getCurrentUser();
    }

    /** The same as {@link #getCurrentUser()}. */
    public UserObject2 getMyUserInfo() {
        return getCurrentUser();
    }

    /** The same as {@link #setCurrentUser(UserObject2)}. */
    public void putUser(UserObject2 user) {
        setCurrentUser(user);
    }

    /** The same as {@link #setCurrentUser(UserObject2)}. */
    public void saveUser(UserObject2 user) {
        setCurrentUser(user);
    }

    /** The same as {@link #setCurrentUser(UserObject2)}. */
    public void saveUserInfo(UserObject2 user) {
        setCurrentUser(user);
    }

    /**
     * The child-lock rules of this account: one object, read from the file once and returned
     * again on later calls, so edits to it are seen everywhere until they are saved. Without a
     * stored value the rules allow everything and have no exceptions.
     */
    public synchronized ChildLockSettingObject getChildLockSettings() {
        // The rules are parsed once and the same object is returned afterwards. A caller that
        // edits it changes what every other caller sees.
        if (childLockSettings == null) {
            String json = prefs().getString(Key.childLockSetting.name(), "");
            if (!json.isEmpty()) {
                try {
                    childLockSettings = ApplicationLoader.getGson().fromJson(json, ChildLockSettingObject.class);
                } catch (RuntimeException e) {
                    childLockSettings = null;
                }
            }
            if (childLockSettings == null) {
                // Without a stored value, or with an unparsable one, a new object with default
                // values is used and kept.
                childLockSettings = new ChildLockSettingObject();
            }
        }
        return childLockSettings;
    }

    /** Stores the child-lock rules and makes them the ones getChildLockSettings returns. */
    public synchronized void saveChildLockSettings(ChildLockSettingObject settings) {
        if (settings == null) {
            // A null argument is ignored: the earlier rules stay both in memory and in the file.
            return;
        }
        childLockSettings = settings;
        // The whole object is stored again as JSON, replacing the previous rules.
        putString(Key.childLockSetting, ApplicationLoader.getGson().toJson(settings));
    }
}
