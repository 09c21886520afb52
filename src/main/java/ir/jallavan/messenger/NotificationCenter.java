/*
 * Each center keeps a map from event id to its registered delegates, guarded by a lock on that
 * map, and addObserver and removeObserver may change it from any thread. postNotificationName
 * delivers in place on the main thread and otherwise goes through the center's main-looper
 * Handler. Both paths end in deliver, which copies the list and calls the delegates outside the
 * lock. getInstance creates one center per valid account on first request and getGlobalInstance a
 * single shared one. Every delegate call carries the center's account number, which is
 * GLOBAL_ACCOUNT for the global center.
 */
package ir.jallavan.messenger;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * The in-process event bus: a manager posts an event id with its arguments, and every screen or
 * view that registered for that id hears it on the main thread. There is one center per account,
 * so an event of one account never reaches another account's screens, plus one global center for
 * app-wide events such as a theme change.
 */
public class NotificationCenter {

    /** Whoever wants to hear events implements this and registers with addObserver. */
    public interface NotificationCenterDelegate {
        /**
         * args is never null here, because deliver passes an empty array in place of a null one;
         * account is the posting center's own number.
         */
        void didReceivedNotification(int id, int account, Object... args);
    }

    /** The same interface under the name some screens implement. */
    public interface Observer extends NotificationCenterDelegate {
    }

    /**
     * Declared before the constants so it already holds 1 when their initializers run in textual
     * order: chatAdminsUpdated gets 1, chatClosed 2, and so on, while aliases take no number;
     * inserting or moving a constant renumbers every one after it.
     */
    private static int totalEvents = 1;

    /** Which fields of a group or channel an objectInfoChanged event reports as changed. */
    public enum ObjectInfoChangeEnum {
        name,
        memberCount,
        chat,
        info,
        bio,
        username,
        isMuteChange,
        isBlockedChange
    }

    public static final int chatAdminsUpdated = totalEvents++;
    public static final int chatClosed = totalEvents++;
    public static final int chatDidLeave = totalEvents++;
    public static final int chatInfoChanged = totalEvents++;
    /** A group's or channel's info changed (guid): the same event as chatInfoChanged. */
    public static final int chatInfoUpdated = chatInfoChanged;
    /** A group's info or default rights were edited (guid): the same event as chatInfoChanged. */
    public static final int groupInfoUpdated = chatInfoChanged;
    public static final int chatInfoDidLoad = totalEvents++;
    public static final int chatLeft = totalEvents++;
    public static final int chatMemberChanged = totalEvents++;
    /**
     * Posted by the admin-rights editor with (chat guid, member) after a save; it is the same
     * event as chatMemberChanged, which the member lists listen to with that payload.
     */
    public static final int NOTIFY_ADMIN_SETTINGS_CHANGED = chatMemberChanged;
    public static final int chatMemberDidChange = totalEvents++;
    public static final int chatMemberDidRemove = totalEvents++;
    public static final int chatMemberRemoved = totalEvents++;
    public static final int chatNeedReload = totalEvents++;
    public static final int chatRemoved = totalEvents++;
    /** A deleted group or channel (guid): the same event as chatRemoved, which the editor posts. */
    public static final int chatDeleted = chatRemoved;
    /** A deleted group or channel (guid), as the profile hears it: the same event as chatRemoved. */
    public static final int chatDidDelete = chatRemoved;
    public static final int chatUnavailable = totalEvents++;
    public static final int chatsListUpdated = totalEvents++;
    public static final int collectionItemsLoaded = totalEvents++;
    public static final int contactsDidLoad = totalEvents++;
    public static final int contactsSyncStateChanged = totalEvents++;
    public static final int didSetNewWallpaper = totalEvents++;
    public static final int exploreTopicsUpdated = totalEvents++;
    public static final int featuredStickersLoaded = totalEvents++;
    public static final int fileDidLoad = totalEvents++;
    public static final int fileDidUpload = totalEvents++;
    public static final int fileUploadProgressChanged = totalEvents++;
    public static final int fileDidFailUpload = totalEvents++;
    public static final int followRequestCountChanged = totalEvents++;
    public static final int groupCallAbsObjectsLoaded = totalEvents++;
    public static final int groupCallTypingsUpdated = totalEvents++;
    public static final int groupCallUpdated = totalEvents++;
    public static final int groupCallVisibleTimeUpdated = totalEvents++;
    public static final int itemsUpdated = totalEvents++;
    public static final int joinLinkChanged = totalEvents++;
    public static final int loadMoreCollectionItems = totalEvents++;
    public static final int melvavioAvatarUploadCompleted = totalEvents++;
    public static final int melvavioAvatarUploadFailed = totalEvents++;
    public static final int melvavioAvatarUploadStarted = totalEvents++;
    public static final int melvavioBookmarkChanged = totalEvents++;
    public static final int melvavioCommentCountChanged = totalEvents++;
    public static final int melvavioCommentLikeChanged = totalEvents++;
    public static final int melvavioExploreTopicsLoaded = totalEvents++;
    public static final int melvavioFollowStatusChanged = totalEvents++;
    public static final int melvavioNotificationCountsCleared = totalEvents++;
    public static final int melvavioNotificationRemoved = totalEvents++;
    public static final int melvavioPostEditFailed = totalEvents++;
    public static final int melvavioPostEdited = totalEvents++;
    public static final int melvavioPostLikeChanged = totalEvents++;
    public static final int melvavioPostRemoved = totalEvents++;
    public static final int melvavioPostReported = totalEvents++;
    /** A page's follow or block state changed (page id): the same event as melvavioFollowStatusChanged. */
    public static final int melvavioProfileChanged = melvavioFollowStatusChanged;
    public static final int melvavioProfileDeleted = totalEvents++;
    public static final int melvavioProfileListLoaded = totalEvents++;
    public static final int melvavioProfileLoadFailed = totalEvents++;
    public static final int melvavioProfileLoaded = totalEvents++;
    public static final int melvavioProfileUpdated = totalEvents++;
    public static final int melvavioRequestActionSent = totalEvents++;
    /** A post being sent moved on, was sent, failed or was cancelled (args: its sendId). */
    public static final int melvavioSendingPostChanged = totalEvents++;
    /** A page started or stopped a live broadcast: live lists reload. */
    public static final int melvavioLivesChanged = totalEvents++;
    public static final int membersListChanged = totalEvents++;
    public static final int messengerAvatarUploadCompleted = totalEvents++;
    public static final int messengerAvatarUploadFailed = totalEvents++;
    public static final int messengerAvatarUploadStarted = totalEvents++;
    public static final int objectInfoChanged = totalEvents++;
    public static final int profileListUpdated = totalEvents++;
    public static final int profileUpdated = totalEvents++;
    public static final int recentDocumentsLoaded = totalEvents++;
    public static final int sectionDetailsUpdated = totalEvents++;
    public static final int servicesSectionLoaded = totalEvents++;
    public static final int servicesSectionRequested = totalEvents++;
    public static final int stickersChanged = totalEvents++;
    public static final int stickersLoaded = totalEvents++;
    public static final int stopVideoPlayback = totalEvents++;
    public static final int storyEditorUpdate = totalEvents++;
    public static final int themeChanged = totalEvents++;
    public static final int updateInterfaces = totalEvents++;
    public static final int userAvatarUpdated = totalEvents++;
    public static final int userContactAdded = totalEvents++;
    public static final int userInfoUpdated = totalEvents++;
    public static final int userUpdated = totalEvents++;
    public static final int videoConvertCompleted = totalEvents++;
    public static final int videoConvertFailed = totalEvents++;
    public static final int videoConvertProgress = totalEvents++;
    public static final int videoConvertStarted = totalEvents++;

    /** Account number given to the delegates of the global center. */
    public static final int GLOBAL_ACCOUNT = -1;

    /**
     * Filled lazily, one slot per account index, and guarded by locking the array itself, a lock
     * that getGlobalInstance shares.
     */
    private static final NotificationCenter[] instances = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    /**
     * volatile lets the unlocked first read in getGlobalInstance see a fully built center.
     */
    private static volatile NotificationCenter globalInstance;

    private final int account;
    /**
     * SparseArray and ArrayList are not thread-safe, so every read and write of this map and its
     * lists happens under synchronized (observers).
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NotificationCenter(int account) {
        this.account = account;
    }

    public static NotificationCenter getInstance(int account) {
        // An invalid account fails before the lock is taken; a valid one maps to the same center
        // for the life of the process.
        if (!UserConfig.isValidAccount(account)) {
            throw new IllegalArgumentException("no such account: " + account);
        }
        // Creating the center under the lock means two threads asking at once get the same center.
        synchronized (instances) {
            NotificationCenter center = instances[account];
            if (center == null) {
                center = new NotificationCenter(account);
                instances[account] = center;
            }
            return center;
        }
    }

    public static NotificationCenter getGlobalInstance() {
        if (globalInstance == null) {
            synchronized (instances) {
                if (globalInstance == null) {
                    // The global center is never stored in instances, so it cannot collide with an
                    // account index.
                    globalInstance = new NotificationCenter(GLOBAL_ACCOUNT);
                }
            }
        }
        return globalInstance;
    }

    /** Registers the delegate for one event id; registering twice has no further effect. */
    public void addObserver(NotificationCenterDelegate delegate, int id) {
        // A null delegate is ignored rather than stored, so deliver never meets one.
        if (delegate == null) {
            return;
        }
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            // contains uses equals, so a delegate registered twice for the same id still hears
            // each event once; the same delegate may be registered under many ids.
            if (!list.contains(delegate)) {
                list.add(delegate);
            }
        }
    }

    public void removeObserver(NotificationCenterDelegate delegate, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list != null) {
                // Removing a delegate that is not registered does nothing; an emptied list is
                // dropped so that deliver returns early for that id.
                list.remove(delegate);
                if (list.isEmpty()) {
                    observers.remove(id);
                }
            }
        }
    }

    /**
     * Tells every delegate registered for id. On the main thread this happens before the call
     * returns; from any other thread the event is handed to the main thread.
     */
    /** The same as postNotificationName. */
    public void postNotification(int id, Object... args) {
        postNotificationName(id, args);
    }

    public void postNotificationName(int id, Object... args) {
        // Only the main looper counts, so a background thread with a looper of its own is still
        // posted. Main-thread posts run at once while earlier posts from other threads wait in the
        // queue, so delegates can receive events from different threads in a different order from
        // the one they were posted in.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(id, args);
        } else {
            postNotificationNameOnUIThread(id, args);
        }
    }

    /** The same as {@link #postNotificationName(int, Object...)}. */
    public void notifyObservers(int id, Object... args) {
        postNotificationName(id, args);
    }

    /** Always delivers later, through the main thread's queue, even when called on it. */
    public void postNotificationNameOnUIThread(final int id, final Object... args) {
        // The args array is captured as passed, not copied, so a caller that changes it before the
        // main thread runs this changes what the delegates receive.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(id, args);
            }
        });
    }

    /**
     * Works on a copy of the list, so a delegate may register or unregister while the event is
     * delivered; one removed meanwhile is skipped.
     */
    private void deliver(int id, Object[] args) {
        ArrayList<NotificationCenterDelegate> snapshot;
        // The copy is taken under the lock and the delegates are called outside it, so a delegate
        // may add or remove observers or post further events, and other threads are not held up
        // while it runs.
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        // An explicit null array becomes an empty one; a call with no arguments already arrives as
        // an empty array.
        Object[] safeArgs = args == null ? new Object[0] : args;
        for (NotificationCenterDelegate delegate : snapshot) {
            boolean stillRegistered;
            // A delegate added during this delivery is not in the copy and misses this event.
            synchronized (observers) {
                ArrayList<NotificationCenterDelegate> list = observers.get(id);
                stillRegistered = list != null && list.contains(delegate);
            }
            if (stillRegistered) {
                // If a delegate posts another event from here on the main thread, that event is
                // delivered at once, nested inside this loop, before the remaining delegates hear
                // the current one.
                delegate.didReceivedNotification(id, account, safeArgs);
            }
        }
    }
}
