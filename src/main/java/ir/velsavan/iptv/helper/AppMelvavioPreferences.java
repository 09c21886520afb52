/*
 * Per-account storage for Melvavio pages and cached data. It is reached through getInstance, which
 * keeps one object per account index. Each getter first calls prefs(), which drops the memory
 * copies when the underlying file object changes. Lookups by page (active, by id) combine the
 * stored own page with the stored page list. Writes update the memory copy at once and save to
 * disk through SharedPreferences.apply.
 */
package ir.velsavan.iptv.helper;

import ir.velsavan.iptv.model.InstaProfileSettingObject;
import android.content.Context;
import android.content.SharedPreferences;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * One account's Melvavio state, kept in a SharedPreferences file of that account so that it
 * survives a restart: the account's own (default) page, the page the user currently acts as, the
 * list of the account's pages, the cached explore topics and the link to open when the account has
 * no usable page. Objects are stored as JSON and kept in memory once read.
 */
public class AppMelvavioPreferences {

    private static final String FILE_PREFIX = "melvavioConfig";
    private static final String KEY_MY_PROFILE = "myProfile";
    private static final String KEY_ACTIVE_PROFILE_ID = "activeProfileId";
    private static final String KEY_PROFILE_LIST = "profileList";
    private static final String KEY_EXPLORE_TOPICS = "exploreTopics";
    private static final String KEY_START_LINK = "startLink";
    private static final String KEY_PROFILE_SETTING = "profileSetting";

    /**
     * The array is indexed by account number, so getInstance rejects numbers that UserConfig does
     * not accept.
     */
    private static final AppMelvavioPreferences[] instances = new AppMelvavioPreferences[UserConfig.MAX_ACCOUNT_COUNT];

    private final int account;
    private SharedPreferences preferences;

    private MelvavioProfileObject myProfile;
    private Melvavio.GetProfileListOutput profileList;
    private boolean profileListRead;
    private Melvavio.ExploreTopicsObject exploreTopics;
    private boolean exploreTopicsRead;

    private AppMelvavioPreferences(int account) {
        this.account = account;
    }

    public static AppMelvavioPreferences getInstance(int account) {
        if (!UserConfig.isValidAccount(account)) {
            throw new IllegalArgumentException("no such account: " + account);
        }
        // Locking on the array means two threads asking for the same account at once still get one
        // shared instance.
        synchronized (instances) {
            AppMelvavioPreferences prefs = instances[account];
            if (prefs == null) {
                prefs = new AppMelvavioPreferences(account);
                instances[account] = prefs;
            }
            return prefs;
        }
    }

    /**
     * The file is looked up through the current app context on each use, since the context may be
     * replaced (a new Application under test); the objects kept in memory are dropped when the
     * file changes.
     */
    private synchronized SharedPreferences prefs() {
        // Each account gets its own file, named by the prefix plus that account's append string.
        SharedPreferences current = ApplicationLoader.applicationContext.getSharedPreferences(
                FILE_PREFIX + UserConfig.getAcountAppendString(account), Context.MODE_PRIVATE);
        // This compares by identity. A different file object means the memory copies may belong to
        // another file, so they are reset and read again.
        if (current != preferences) {
            preferences = current;
            myProfile = null;
            profileList = null;
            profileListRead = false;
            exploreTopics = null;
            exploreTopicsRead = false;
        }
        return current;
    }

    private <T> T read(String key, Class<T> type) {
        // A missing key gives null, and unparsable JSON gives null as well, so a damaged value
        // reads as if it had never been stored.
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return ApplicationLoader.getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(String key, Object value) {
        if (value == null) {
            // Writing null removes the key, so the next read returns null rather than the JSON
            // "null".
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, ApplicationLoader.getGson().toJson(value)).apply();
        }
    }

    /**
     * The account's own default page. Before one is stored this is an empty page whose id is
     * null, so callers can tell that the account has no page yet.
     */
    public synchronized MelvavioProfileObject getMyProfile() {
        // prefs() is called first so that a stale copy from an older file is dropped before it is
        // checked.
        prefs();
        if (myProfile == null) {
            myProfile = read(KEY_MY_PROFILE, MelvavioProfileObject.class);
            if (myProfile == null) {
                // The empty page is made fresh on each call and is not kept, so the file is read
                // again until setMyProfile or setProfileList stores a page.
                return new MelvavioProfileObject();
            }
        }
        return myProfile;
    }

    public synchronized void setMyProfile(MelvavioProfileObject profile) {
        myProfile = profile;
        write(KEY_MY_PROFILE, profile);
    }

    /**
     * The page the user currently acts as: the chosen page when it is still in the page list (or is
     * the own page), otherwise the own page.
     */
    public synchronized MelvavioProfileObject getActiveProfile() {
        MelvavioProfileObject mine = getMyProfile();
        // Only the id of the active page is stored, as plain text rather than JSON. The page
        // itself is looked up again on each call.
        String activeId = prefs().getString(KEY_ACTIVE_PROFILE_ID, null);
        if (activeId == null || activeId.equals(mine.id)) {
            return mine;
        }
        Melvavio.GetProfileListOutput list = getProfileList();
        if (list != null && list.profiles != null) {
            for (MelvavioProfileObject profile : list.profiles) {
                if (profile != null && activeId.equals(profile.id)) {
                    return profile;
                }
            }
        }
        // This is the fallback when the chosen page is no longer in the list, or no list is
        // stored.
        return mine;
    }

    /** Chooses the page to act as; null goes back to the own page. */
    public synchronized void setActiveProfile(MelvavioProfileObject profile) {
        // A page without an id cannot be found later, so it is treated like null: the stored
        // choice is cleared.
        if (profile == null || profile.id == null) {
            prefs().edit().remove(KEY_ACTIVE_PROFILE_ID).apply();
        } else {
            prefs().edit().putString(KEY_ACTIVE_PROFILE_ID, profile.id).apply();
        }
    }

    /** The same as {@link #getActiveProfile()}. */
    public MelvavioProfileObject getCurrentProfile() {
        return getActiveProfile();
    }

    /** The same as {@link #getActiveProfile()}. */
    public MelvavioProfileObject getProfile() {
        return getActiveProfile();
    }

    /** The account's page with that id (its own page or one in the stored list), or null. */
    public synchronized MelvavioProfileObject getProfile(String profileId) {
        if (profileId == null) {
            return null;
        }
        MelvavioProfileObject mine = getMyProfile();
        if (profileId.equals(mine.id)) {
            return mine;
        }
        Melvavio.GetProfileListOutput list = getProfileList();
        if (list != null && list.profiles != null) {
            for (MelvavioProfileObject profile : list.profiles) {
                if (profile != null && profileId.equals(profile.id)) {
                    return profile;
                }
            }
        }
        return null;
    }

    /** The stored list of the account's pages, or null before the first load. */
    public synchronized Melvavio.GetProfileListOutput getProfileList() {
        prefs();
        // The separate flag records that the file was read, so a list that is absent (null) is not
        // read again on every call.
        if (!profileListRead) {
            profileList = read(KEY_PROFILE_LIST, Melvavio.GetProfileListOutput.class);
            profileListRead = true;
        }
        return profileList;
    }

    /** Stores the list; while no own page is stored, the list's default page becomes it. */
    public synchronized void setProfileList(Melvavio.GetProfileListOutput list) {
        profileList = list;
        profileListRead = true;
        write(KEY_PROFILE_LIST, list);
        // getMyProfile is checked once, before the loop. If the list marks several pages as
        // default, each one is stored in turn, so the last of them becomes the own page. If none
        // is marked, the own page stays empty.
        if (list != null && list.profiles != null && getMyProfile().id == null) {
            for (MelvavioProfileObject profile : list.profiles) {
                if (profile != null && profile.is_default) {
                    setMyProfile(profile);
                }
            }
        }
    }

    /** The cached explore topics, or null before the first load. */
    public synchronized Melvavio.ExploreTopicsObject getExploreTopicsObject() {
        prefs();
        if (!exploreTopicsRead) {
            exploreTopics = read(KEY_EXPLORE_TOPICS, Melvavio.ExploreTopicsObject.class);
            exploreTopicsRead = true;
        }
        return exploreTopics;
    }

    public synchronized void setExploreTopicsObject(Melvavio.ExploreTopicsObject topics) {
        exploreTopics = topics;
        exploreTopicsRead = true;
        write(KEY_EXPLORE_TOPICS, topics);
    }

    /** The story settings of the current page as last read from or saved to the server, or null. */
    public InstaProfileSettingObject getProfileSetting() {
        // This value is not kept in memory: every call reads and parses it from the file again.
        return read(KEY_PROFILE_SETTING, InstaProfileSettingObject.class);
    }

    public void setProfileSetting(InstaProfileSettingObject setting) {
        write(KEY_PROFILE_SETTING, setting);
    }

    /** The link opened when the own page cannot be used (for example after it was deleted), or null. */
    public String getStartLink() {
        return prefs().getString(KEY_START_LINK, null);
    }

    public void setStartLink(String link) {
        if (link == null) {
            prefs().edit().remove(KEY_START_LINK).apply();
        } else {
            prefs().edit().putString(KEY_START_LINK, link).apply();
        }
    }
}
