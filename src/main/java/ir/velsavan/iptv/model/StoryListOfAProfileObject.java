/*
 * Groups one page's stories for the story bar and viewer, bound to the account index given at
 * construction. isMyStory compares the page's id with that account's current profile, and
 * getProfileTryFromMap prefers the data manager's cached copy of the page.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;

import java.util.ArrayList;

/**
 * The stories of one page as the story bar and viewer go through them: the page, its stories,
 * the story to start from and whether the page is live instead.
 */
public class StoryListOfAProfileObject {
    public MelvavioProfileObject profileObject;
    public ArrayList<StoryObject> stories = new ArrayList<>();
    /** Id of the story to show first; null starts at the first story. */
    public String current;
    public StoryObject currentStoryObject;
    public boolean isLive;
    /** When set, the viewer starts at the first story this page has not seen yet. */
    public boolean isNeedToSetCurrentBasedOnSeen;
    private final int account;

    public StoryListOfAProfileObject(int account) {
        this.account = account;
    }

    /** True when the stories are those of the page the user acts as. */
    public boolean isMyStory() {
        MelvavioProfileObject me = AppMelvavioPreferences.getInstance(account).getCurrentProfile();
        // False whenever the page or its id is missing, or no current profile is set; ids are
        // compared as strings.
        return profileObject != null && profileObject.id != null && me != null && profileObject.id.equals(me.id);
    }

    /** The data manager's fuller copy of the page when it has one, else the page given here. */
    public MelvavioProfileObject getProfileTryFromMap() {
        if (profileObject != null && profileObject.id != null) {
            MelvavioProfileObject cached = MelvavioDataManager.getInstance(account).profileCache.get(profileObject.id);
            if (cached != null) {
                return cached;
            }
        }
        if (profileObject == null) {
            // With no page set, an empty one is made and kept, so this method never returns null
            // and later calls return the same object.
            profileObject = new MelvavioProfileObject();
        }
        return profileObject;
    }
}
