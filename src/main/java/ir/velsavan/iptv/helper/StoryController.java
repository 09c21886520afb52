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
}
