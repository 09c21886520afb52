/*
 * Keeps per-account story state for the Melvavio screens, with one lazily made StoryController per
 * account. It holds which profile is loading, each page's last reported story status, which pages
 * are live, the account's own sending state and the story lists loaded per page. Server answers
 * feed the status map through updateStoryStatus and setProfileStoryStatus, and
 * getProfileStoryStatus turns it into the strip's three states. loadProfileStories fetches a
 * page's stories, trims them and stores them for getLoadedStories until dropLoadedStories or a
 * refresh clears them. Fields are volatile or concurrent collections, so any thread may read and
 * write them.
 */
package ir.velsavan.iptv.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.velsavan.iptv.model.Melvavio;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * One account's story state for the Melvavio screens. So far it tracks the one profile whose
 * stories are being loaded, which the story strip uses to show a spinner on that avatar and to
 * ignore a second tap while the load runs.
 */
public class StoryController {

    /**
     * One slot per account index; a slot stays null until getInstance first asks for it.
     */
    private static final StoryController[] instances = new StoryController[UserConfig.MAX_ACCOUNT_COUNT];

    /** A place in the story strip: the index of a page's stories (or of a story just queued). */
    public static class StoryPosition {
        public final int index;

        public StoryPosition(int index) {
            this.index = index;
        }
    }

    private final int account;

    /** The profile whose stories are loading, or null. */
    public volatile String loadingProfileId;

    private StoryController(int account) {
        this.account = account;
    }

    public static StoryController getInstance(int account) {
        // Checked before indexing, so a bad account fails with a clear message rather than an
        // array index error.
        if (!UserConfig.isValidAccount(account)) {
            throw new IllegalArgumentException("no such account: " + account);
        }
        // Locking on the array makes the check and the creation one step, so two threads asking at
        // once get the same controller.
        synchronized (instances) {
            StoryController controller = instances[account];
            if (controller == null) {
                controller = new StoryController(account);
                instances[account] = controller;
            }
            return controller;
        }
    }


    public void setLoadingProfileId(String profileId) {
        loadingProfileId = profileId;
    }

    public void clearLoadingProfileId() {
        loadingProfileId = null;
    }

    /** The story status of each page as the server last reported it, keyed by page id. */
    private final Map<String, Melvavio.StoryStatusEnum> storyStatus = new ConcurrentHashMap<>();

    /** Takes the story status of the page in a profile-info answer. */
    public void updateStoryStatus(Melvavio.GetProfileInfoOutput output) {
        // ConcurrentHashMap rejects null keys and values, so an answer missing the profile, its id
        // or a status is ignored and the old status kept.
        if (output != null && output.profile != null && output.profile.id != null && output.story_status != null) {
            storyStatus.put(output.profile.id, output.story_status);
        }
    }

    /** Takes one page's status from the per-page map of a post list answer. */
    public void setProfileStoryStatus(Map<String, Melvavio.StoryStatusEnum> statuses, String profileId) {
        // A null id, or a page absent from the map, leaves the stored status as it was; only a
        // reported status replaces it.
        Melvavio.StoryStatusEnum status = profileId != null ? statuses.get(profileId) : null;
        if (status != null) {
            storyStatus.put(profileId, status);
        }
    }

    /** The last reported story status of a page, or null when none was reported. */
    public Melvavio.StoryStatusEnum getStoryStatus(String profileId) {
        return profileId != null ? storyStatus.get(profileId) : null;
    }

    /** A page's story state as the story strip shows it. */
    public enum ProfileStoryStatusEnum {
        NoStory,
        NotSeenStory,
        SeenStory
    }

    /** The state of the story this account is sending, if any. */
    public enum ProfileStorySendingStatusEnum {
        NONE,
        SENDINGSTORY,
        ERRORSENDING
    }

    private volatile ProfileStorySendingStatusEnum sendingStatus = ProfileStorySendingStatusEnum.NONE;

    /** The page's story state from the last reported status: unseen, seen or none. */
    public ProfileStoryStatusEnum getProfileStoryStatus(String profileId) {
        Melvavio.StoryStatusEnum status = getStoryStatus(profileId);
        // Only HasNewStory and AllStoriesViewed map to a ring; null, an unreported page or any
        // other server status shows as NoStory.
        if (status == Melvavio.StoryStatusEnum.HasNewStory) {
            return ProfileStoryStatusEnum.NotSeenStory;
        }
        if (status == Melvavio.StoryStatusEnum.AllStoriesViewed) {
            return ProfileStoryStatusEnum.SeenStory;
        }
        return ProfileStoryStatusEnum.NoStory;
    }

    /** Pages known to be broadcasting live now. */
    private final java.util.Set<String> livePages = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Whether the page is broadcasting live, as last marked with setLive. */
    public boolean hasLive(String profileId) {
        // A null id is answered false without touching the synchronized set.
        return profileId != null && livePages.contains(profileId);
    }

    /** Marks a page as live (or no longer live), e.g. when its stories come back as a live page. */
    public void setLive(String profileId, boolean live) {
        if (profileId == null) {
            return;
        }
        if (live) {
            livePages.add(profileId);
        } else {
            livePages.remove(profileId);
        }
    }

    /** Whether this account's own story is being sent or failed to send. */
    public ProfileStorySendingStatusEnum getSendingStatus() {
        return sendingStatus;
    }

    /** Set by the story sender while a story goes up and when it fails or ends. */
    public void setSendingStatus(ProfileStorySendingStatusEnum status) {
        // Null is stored as NONE, so readers never get a null state.
        sendingStatus = status != null ? status : ProfileStorySendingStatusEnum.NONE;
    }

    /** The stories of one page as the story viewer goes through them, once loaded. */
    public static class StoryInfo {
        public ir.velsavan.iptv.model.MelvavioProfileObject profile;
        public java.util.ArrayList<ir.velsavan.iptv.model.StoryObject> stories = new java.util.ArrayList<>();
        /** Id of the story the load started from; null when it started at the first. */
        public String current;
    }

    /** Loaded stories by page id. */
    private final Map<String, StoryInfo> loadedStories = new ConcurrentHashMap<>();

    /**
     * The page's stories from an earlier loadProfileStories, or null when none are loaded yet or
     * refresh asks for a fresh load.
     */
    public StoryInfo getLoadedStories(ir.velsavan.iptv.model.MelvavioProfileObject profile, boolean refresh) {
        // With refresh set, the answer is null so the caller goes through loadProfileStories
        // instead of reusing the stored list.
        if (refresh || profile == null || profile.id == null) {
            return null;
        }
        return loadedStories.get(profile.id);
    }

    /** Drops the page's loaded stories (a story of it was sent), so the next open loads them again. */
    public void dropLoadedStories(String profileId) {
        if (profileId != null) {
            loadedStories.remove(profileId);
        }
    }

    /**
     * Loads the page's stories (getProfilesStoryList) and keeps up to limit of them, starting at
     * the story with id current (or at the first when current is null or gone). Emits how many
     * were kept; the result is then what getLoadedStories answers. With refresh the stored list is
     * dropped before the load.
     */
    public io.reactivex.Observable<Integer> loadProfileStories(final ir.velsavan.iptv.model.MelvavioProfileObject profile, final String current, final int limit, boolean refresh) {
        if (refresh && profile != null && profile.id != null) {
            // Removed before the request, so getLoadedStories answers null while the load runs
            // instead of handing out the old list.
            loadedStories.remove(profile.id);
        }
        ir.velsavan.iptv.model.GetProfilesStoryListInput input = new ir.velsavan.iptv.model.GetProfilesStoryListInput();
        ir.velsavan.iptv.model.MelvavioProfileObject me = AppMelvavioPreferences.getInstance(account).getCurrentProfile();
        // The viewer is the account's current profile; with none, profile_id is sent as null.
        input.profile_id = me != null ? me.id : null;
        input.target_profile_id = profile.id;
        return ir.velsavan.iptv.apiMessanger.ApiMessangerClient.getInstance(account).getProfilesStoryList(input)
                .map(output -> {
                    // A missing data block or story list is treated as empty, which stores an
                    // empty StoryInfo and emits 0.
                    java.util.ArrayList<ir.velsavan.iptv.model.StoryObject> all = output.data != null && output.data.stories != null
                            ? output.data.stories : new java.util.ArrayList<>();
                    int start = 0;
                    // Finds where current sits; if it is null or not in the list, the loop ends
                    // and start stays 0.
                    for (int i = 0; current != null && i < all.size(); i++) {
                        if (current.equals(all.get(i).id)) {
                            start = i;
                            break;
                        }
                    }
                    StoryInfo info = new StoryInfo();
                    info.profile = profile;
                    info.current = current;
                    // Example: 10 stories, current is the id at index 3, limit 5: indexes 3 to 7
                    // are kept and 5 is emitted; with limit 0 nothing is kept.
                    for (int i = start; i < all.size() && info.stories.size() < limit; i++) {
                        info.stories.add(all.get(i));
                    }
                    // Replaces any earlier list for the page; this runs on whatever thread
                    // delivers the answer, hence the concurrent map.
                    loadedStories.put(profile.id, info);
                    return info.stories.size();
                });
    }

    /** A page this account has loaded (from the photo-network profile cache), or null. */
    public ir.velsavan.iptv.model.MelvavioProfileObject getProfile(String profileId) {
        if (profileId == null) {
            return null;
        }
        return ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager.getInstance(account).profileCache.get(profileId);
    }
}
