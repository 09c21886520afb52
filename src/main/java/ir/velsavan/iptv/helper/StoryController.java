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

    private static final StoryController[] instances = new StoryController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int account;

    /** The profile whose stories are loading, or null. */
    public volatile String loadingProfileId;

    private StoryController(int account) {
        this.account = account;
    }

    public static StoryController getInstance(int account) {
        if (!UserConfig.isValidAccount(account)) {
            throw new IllegalArgumentException("no such account: " + account);
        }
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
        if (output != null && output.profile != null && output.profile.id != null && output.story_status != null) {
            storyStatus.put(output.profile.id, output.story_status);
        }
    }

    /** Takes one page's status from the per-page map of a post list answer. */
    public void setProfileStoryStatus(Map<String, Melvavio.StoryStatusEnum> statuses, String profileId) {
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
        if (status == Melvavio.StoryStatusEnum.HasNewStory) {
            return ProfileStoryStatusEnum.NotSeenStory;
        }
        if (status == Melvavio.StoryStatusEnum.AllStoriesViewed) {
            return ProfileStoryStatusEnum.SeenStory;
        }
        return ProfileStoryStatusEnum.NoStory;
    }

    /** Whether this account's own story is being sent or failed to send. */
    public ProfileStorySendingStatusEnum getSendingStatus() {
        return sendingStatus;
    }

    /** Set by the story sender while a story goes up and when it fails or ends. */
    public void setSendingStatus(ProfileStorySendingStatusEnum status) {
        sendingStatus = status != null ? status : ProfileStorySendingStatusEnum.NONE;
    }

    /** A page this account has loaded (from the photo-network profile cache), or null. */
    public ir.velsavan.iptv.model.MelvavioProfileObject getProfile(String profileId) {
        if (profileId == null) {
            return null;
        }
        return ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager.getInstance(account).profileCache.get(profileId);
    }
}
