/*
 * Keeps per-account sticker state in memory (saved sticker sets and their stickers, recent and
 * favorite stickers, trending sets, recent GIFs and an emoji-to-sticker index) and keeps it in
 * step with the database, preferences and the server. refreshLocalStickers reloads everything from
 * local storage on an io thread and then starts syncStickerSets, syncGifs and
 * syncTrendingStickers, which reach the server at most once per hour unless forced.
 * updateChangedStickerSets re-downloads sets whose update_time differs from the stored fetched
 * time, and rebuildEmojiIndex, debounced by 400 ms, publishes the set list and emoji index on the
 * UI thread with a stickersLoaded notification. Background subscriptions go into the contacts
 * controller's compositeDisposable, except those of performStickerSetAction, which uses the
 * caller's container. parseMarkdownParts also turns backtick, ** and __ markup and styled spans of
 * a message into MetaDataPartObject ranges.
 */
package ir.ralbefen.messenger.manager;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.LongSparseArray;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.MentionUrlSpan;
import ir.jallavan.rghapp.components.TextStyleSpan;
import ir.velsavan.iptv.model.AddToMyGifSetInput;
import ir.velsavan.iptv.model.AddToMyGifSetOutput;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMyGifSetOutput;
import ir.velsavan.iptv.model.GetStickersBySetIDsInput;
import ir.velsavan.iptv.model.GetStickersBySetIDsOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.RemoveFromMyGifSetInput;
import ir.velsavan.iptv.model.RemoveFromMyGifSetOutput;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.StickerSetObject;
import ir.velsavan.iptv.model.messenger.ActionOnStickersInput;
import ir.velsavan.iptv.model.messenger.ActionOnStickersOutput;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.GetStickersInput;
import ir.velsavan.iptv.model.messenger.GetStickersOutput;
import ir.velsavan.iptv.model.messenger.MetaDataPartObject;

import model.FileMessageInfo;
import model.StickerListPayload;
import model.StickerSetPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * One manager per account number; the constructor passes num to AccountServices and creates every
 * cache empty.
 */
public class StickerManager extends AccountServices {

    /**
     * Lazily filled by getInstance, one slot per account number, so valid numbers are 0 to 2.
     */
    private static volatile StickerManager[] instances = new StickerManager[3];
    /**
     * Orders parts by ascending from_index; equal starts compare as 0, and Collections.sort is
     * stable, so such parts keep their insertion order.
     */
    private static Comparator<MetaDataPartObject> FROM_INDEX_COMPARATOR = new Comparator<MetaDataPartObject>() {
        @Override
        public int compare(MetaDataPartObject object1, MetaDataPartObject object2) {
            if (object1.from_index > object2.from_index) {
                return 1;
            } else if (object1.from_index < object2.from_index) {
                return -1;
            }
            return 0;
        }
    };


    /**
     * Set ids with an Add request in flight; performStickerSetAction adds the id before the call
     * and removes it on completion or error.
     */
    public Set<String> addingSetIds = new HashSet<>();
    /**
     * Set ids with a Remove request in flight, kept the same way as addingSetIds.
     */
    public Set<String> removingSetIds = new HashSet<>();
    /**
     * Subscription of the type 2 load in loadStickerTypeList; once set it is never cleared, so
     * later unforced type 2 loads return at once.
     */
    private DisposableObserver<Integer> maskDisposable;
    /**
     * Pending rebuildEmojiIndex run; disposed on each new call so only the latest one fires.
     */
    private DisposableObserver<Integer> groupsDisposable;
    /**
     * Subscription of the type 0 load in loadStickerTypeList; never cleared, so only forced loads
     * repeat it.
     */
    private DisposableObserver<Integer> recentDisposable;
    /**
     * Set by refreshLocalStickers and never reset to null, so after the first refresh an unforced
     * call only starts the syncs.
     */
    private DisposableObserver<Integer> refreshDisposable;
    /**
     * The user's ordered list of saved sticker sets; rebuildEmojiIndex walks it to fix the order
     * of stickerSetsByType[0].
     */
    private ArrayList<StickerSetObject> stickerSetList;
    private boolean[] loadedFlags;
    private boolean[] loadingFlags;
    private int[] setOffsets;
    private int[] setCounts;

    /**
     * Emoji with U+FE0F removed mapped to the stickers using it, replaced as a whole on the UI
     * thread by rebuildEmojiIndex.
     */
    private HashMap<String, ArrayList<StickerObject>> stickersByEmoji;
    private HashMap<String, ArrayList<StickerObject>> stickersByEmojiBackup;
    private boolean[] typeLoaded;
    private boolean[] typeLoading;

    /**
     * Trending sets wrapped as StickerListPayload without stickers; replaced whole by
     * refreshLocalStickers and syncTrendingStickers.
     */
    private ArrayList<StickerListPayload> stickerSetItems;
    /**
     * Recent GIFs, newest first, capped by maxRecentGifsCount when added through addRecentGif.
     */
    private ArrayList<FileMessageInfo> recentGifs;
    /**
     * Package-private so StickerFavoriteObserver can edit it; index 0 is loaded from recent
     * stickers and index 2 from favorite stickers in the database.
     */
    ArrayList<StickerObject>[] stickersByType;
    private HashMap<String, StickerSetPayload> setGroupsCache;
    private HashMap<String, StickerSetPayload> pendingGroups;
    private DisposableObserver<Integer> changedSetsDisposable;
    /**
     * 3600000 ms is one hour: an unforced syncStickerSets calls the server only when the last
     * stored sync is at least that old.
     */
    private long stickerSyncInterval = 3600000L;
    /**
     * In-flight getMyStickers subscription; while it is not disposed, unforced syncStickerSets
     * calls skip the server.
     */
    private DisposableObserver<MessangerOutput<GetStickersOutput>> stickersSyncDisposable2;

    /**
     * One hour between unforced GIF syncs, compared against the lastSyncGifs preference.
     */
    private long gifSyncInterval = 3600000L;
    private DisposableObserver gifSyncDisposable;
    /**
     * Four set lists; index 0 is the list of non-empty saved sets published by rebuildEmojiIndex,
     * and the getter serves type 3 from index 2.
     */
    private ArrayList<StickerSetPayload>[] stickerSetsByType;
    /**
     * Set id to payload holding the set and its stickers; refreshLocalStickers and syncStickerSets
     * replace the map, while updateChangedStickerSets edits its groups in place.
     */
    private HashMap<String, StickerSetPayload> stickerSetGroups;
    /**
     * Set id to set object, rebuilt from stickerSetList whenever that list is replaced;
     * hasStickerSet answers from it.
     */
    private HashMap<String, StickerSetObject> stickerSetObjectsById;
    private LongSparseArray<StickerListPayload> stickerSetItemsById;
    private LongSparseArray<String> emojiByStickerId;
    private ArrayList<Long> featuredIds;
    /**
     * One hour between unforced trending syncs, compared against the lastSyncTrendingStickers
     * preference.
     */
    private long trendingSyncInterval = 3600000L;
    private DisposableObserver<MessangerOutput<GetStickersOutput>> trendingSyncDisposable;
    public StickerManager(int num) {
        super(num);
        // Four set lists and, below, four per-set flags and counters, matching the 0 to 3 loop in
        // clearCache.
        stickerSetsByType = new ArrayList[]{new ArrayList(), new ArrayList(), new ArrayList(0), new ArrayList()};
        stickerSetGroups = new HashMap<>();
        stickerSetObjectsById = new HashMap<>();
        setGroupsCache = new HashMap<>();
        pendingGroups = new HashMap<>();
        new HashMap<>();
        stickerSetList = new ArrayList<>();
        loadedFlags = new boolean[4];
        loadingFlags = new boolean[4];
        setOffsets = new int[4];
        setCounts = new int[4];
        emojiByStickerId = new LongSparseArray<>();
        stickersByEmoji = new HashMap<>();
        stickersByEmojiBackup = new HashMap<>();
        // Three sticker lists and three per-type flags, matching the 0 to 2 loop in clearCache.
        stickersByType = new ArrayList[]{new ArrayList(), new ArrayList(), new ArrayList()};
        typeLoaded = new boolean[3];
        typeLoading = new boolean[3];
        recentGifs = new ArrayList<>();
        stickerSetItems = new ArrayList<>();
        stickerSetItemsById = new LongSparseArray<>();
        featuredIds = new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * True when the index falls in some part's half-open range from_index to from_index + length.
     * Example: a part at 5 with length 3 covers 5, 6 and 7, so 7 gives true and 8 gives false. A
     * null or empty list gives false.
     */
    private static boolean isInsideMetaPart(int foundedIndex, ArrayList<MetaDataPartObject> markdownParts) {
        if (markdownParts!=null && !markdownParts.isEmpty()){
            for (int i = 0, length = markdownParts.size(); i < length; i++) {
                MetaDataPartObject part = markdownParts.get(i);
                if (part.from_index <= foundedIndex && (part.from_index+part.length) > foundedIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when some part starts strictly after start and ends at or before end. Example: start 0,
     * end 10 and a part at 3 with length 4 ends at 7, so it is inside; a part starting at 0 is
     * not, since the start test is strict.
     */
    private static boolean isPartInsideRange(int start, int end, ArrayList<MetaDataPartObject> markdownParts) {
        if (markdownParts!=null && !markdownParts.isEmpty()){
            for (int i = 0, length = markdownParts.size(); i < length; i++) {
                MetaDataPartObject part = markdownParts.get(i);
                if (part.from_index>start && (part.from_index+part.length)<=end) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Double-checked creation: the slot is read again under the class lock so two threads racing
     * for the same num create only one manager.
     */
    public static StickerManager getInstance(int num) {
        StickerManager localInstance = instances[num];
        if (localInstance == null) {
            synchronized (StickerManager.class) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new StickerManager(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Moves every part that starts after start left by diff, so offsets stay right after marker
     * characters before them are deleted. Example: start 7 and diff 4 move a part at 12 to 8 and
     * leave one at 7 alone.
     */
    private static void shiftPartOffsets(int start, int diff, ArrayList<MetaDataPartObject> markdownParts) {
        for (int i = 0, length = markdownParts.size(); i < length; i++) {
            MetaDataPartObject p = markdownParts.get(i);
            if (p.from_index > start) {
                p.from_index -= diff;
            }
        }
    }

    /**
     * Sorts the caller's list in place by from_index.
     */
    public static void sortMetaParts(ArrayList<MetaDataPartObject> metaDataParts) {
        Collections.sort(metaDataParts, FROM_INDEX_COMPARATOR);
    }

    /**
     * Fetches the user's GIF set from the server unless a fetch is already running or the last one
     * is under an hour old, and forced calls skip both checks. A skipped sync still runs
     * updateChangedStickerSets.
     */
    private void syncGifs(boolean force) {
        if (!force && gifSyncDisposable != null && !gifSyncDisposable.isDisposed()) {
            updateChangedStickerSets(force);
            return;
        }
        if (!force) {
            long lastSync = getMessengerPreferences().getLongPref(MessengerPreferences.Key.lastSyncGifs, 0L);
            // A missing preference reads as 0, so the difference is huge and the first call always
            // reaches the server.
            if (System.currentTimeMillis() - lastSync < gifSyncInterval) {
                updateChangedStickerSets(force);
                return;
            }
        }
        // The previous subscription is disposed before the field is replaced, so its callbacks
        // stop.
        if (gifSyncDisposable != null) {
            gifSyncDisposable.dispose();
        }
        gifSyncDisposable = getApiController().getMyGifSet().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<MessangerOutput<GetMyGifSetOutput>>() {
            @Override
            public void onComplete() {
                // Disposing on completion makes isDisposed true, so the check at the top no longer
                // treats this sync as running.
                if (gifSyncDisposable != null) {
                    gifSyncDisposable.dispose();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (gifSyncDisposable != null) {
                    gifSyncDisposable.dispose();
                }
            }

            @Override
            public void onNext(MessangerOutput<GetMyGifSetOutput> getMyGifSetOutputMessangerOutput) {

                // The time is stored before the list is checked, so a response with no gifs list
                // still counts as a sync for the next hour.
                getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastSyncGifs, System.currentTimeMillis());

                ArrayList<FileInlineObject> newGifs = getMyGifSetOutputMessangerOutput.data.gifs;
                final ArrayList<FileMessageInfo> toSetList = new ArrayList<>();
                if (newGifs != null) {
                    for (FileInlineObject inline : newGifs) {
                        FileMessageInfo fileMessageInfo = new FileMessageInfo();
                        fileMessageInfo.inlineObject = inline;
                        // Thumbnails are saved here on the io scheduler, along with the database
                        // write below.
                        inline.saveThumbnail();
                        toSetList.add(fileMessageInfo);
                    }
                    getDatabaseHelper().saveRecentGifs(newGifs);
                    // recentGifs is replaced on the UI thread, and the notification carries true
                    // and 0 to mark a GIF list change.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            recentGifs = toSetList;
                            getNotificationCenter().postNotificationName(NotificationCenter.recentDocumentsLoaded, true, 0);
                        }
                    });

                }
            }
        });
        getContactsController().compositeDisposable.add(gifSyncDisposable);
    }

    /**
     * Finds saved sets whose update_time differs from the fetched time stored for them and
     * downloads all of them with one getStickersBySetIds request. While a run is active an
     * unforced call returns and a forced one disposes it and starts over.
     */
    private void updateChangedStickerSets(boolean forceSync) {

        // Shared by both stages: the first fills them from the saved set list, and the second
        // reads them after the response arrives.
        final Set<String> changedStickerIds = new HashSet<>();
        final Map<String, String> changedSetsFetchedTime = new HashMap<>();
        final Map<String, StickerSetObject> changedSets = new HashMap<>();
        if (changedSetsDisposable != null) {
            if (!changedSetsDisposable.isDisposed()) {
                if (!forceSync) {
                    return;
                } else {
                    changedSetsDisposable.dispose();
                }
            }
        }
        // The preference and database work runs on the computation scheduler rather than the
        // calling thread.
        changedSetsDisposable = Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.computation()).flatMap(new Function<Integer, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(Integer integer) throws Exception {
                GetStickersOutput getStickersOutput = getMessengerPreferences().getMyStickerSets();
                for (StickerSetObject setObject : getStickersOutput.sticker_sets) {
                    String oldValue = getMessengerPreferences().getStickerFetchedTime(setObject.sticker_set_id);
                    // A null update_time never counts as a change. Example: stored "5" and
                    // update_time "6" marks the set changed; stored "6" does not.
                    if (setObject.update_time != null && !setObject.update_time.equals(oldValue)) {
                        changedStickerIds.add(setObject.sticker_set_id);
                        changedSetsFetchedTime.put(setObject.sticker_set_id, setObject.update_time);
                        changedSets.put(setObject.sticker_set_id, setObject);
                    }
                }
                // With nothing changed no request is made and the chain ends with 0, so the index
                // is not rebuilt.
                if (changedStickerIds.size() == 0) {
                    return Observable.just(0);
                } else {
                    GetStickersBySetIDsInput getStickerSetByIdInput = new GetStickersBySetIDsInput();
                    getStickerSetByIdInput.sticker_set_ids = changedStickerIds;
                    return getApiController().getStickersBySetIds(getStickerSetByIdInput).flatMap(new Function<MessangerOutput<GetStickersBySetIDsOutput>, Observable<Integer>>() {

                        @Override
                        public Observable<Integer> apply(MessangerOutput<GetStickersBySetIDsOutput> getStickerSetByIdOutputMessangerOutput) throws Exception {
                            // Fetched times are saved only after a response arrives, so a failed
                            // request leaves the old times and the same sets are seen as changed
                            // on the next run.
                            for (String setId : changedStickerIds) {
                                String fetchedTime = changedSetsFetchedTime.get(setId);
                                if (fetchedTime != null) {
                                    getMessengerPreferences().setStickerFetchedTime(setId, fetchedTime);
                                }
                            }
                            GetStickersBySetIDsOutput setOutputs = getStickerSetByIdOutputMessangerOutput.data;
                            // Groups the flat sticker list of the response by sticker_set_id.
                            Map<String, ArrayList<StickerObject>> stickersBySet = new HashMap<>();
                            for (StickerObject sticker : setOutputs.stickers) {
                                ArrayList<StickerObject> stickers = stickersBySet.get(sticker.sticker_set_id);
                                if (stickers == null) {
                                    stickers = new ArrayList<>();
                                    stickersBySet.put(sticker.sticker_set_id, stickers);
                                }
                                stickers.add(sticker);
                            }
                            ArrayList<GetStickerSetByIdOutput> stickerSetsToStore = new ArrayList<>();
                            for (String setId : changedStickerIds) {
                                changedSets.get(setId);
                                GetStickerSetByIdOutput singleStickerOutput = new GetStickerSetByIdOutput();
                                singleStickerOutput.stickers = stickersBySet.get(setId);
                                singleStickerOutput.sticker_set = changedSets.get(setId);
                                // Only sets with both metadata and a sticker list in the response
                                // are saved; a set the response left out is skipped.
                                if (singleStickerOutput.sticker_set != null && singleStickerOutput.stickers != null) {
                                    stickerSetsToStore.add(singleStickerOutput);
                                }
                            }

                            getDatabaseHelper().saveStickerSets(stickerSetsToStore);

                            // Groups already in memory are refilled in place; sets without a group
                            // are skipped. A group whose set had no stickers in the response is
                            // left empty.
                            for (String setId : changedStickerIds) {
                                StickerSetPayload group = stickerSetGroups.get(setId);

                                if (group == null) {
                                    continue;
                                }
                                group.stickers.clear();
                                ArrayList<StickerObject> newStickers = stickersBySet.get(setId);
                                if (newStickers != null) {
                                    group.stickers.addAll(newStickers);
                                }
                            }
                            // The emoji index is rebuilt so the new stickers can be found by
                            // emoji.
                            rebuildEmojiIndex();
                            return Observable.just(1);
                        }
                    });
                }
            }
        }).subscribeWith(new DisposableObserver<Integer>() {
            // All the work happens inside flatMap, so nothing is left for onNext.
            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onError(Throwable e) {
                if (changedSetsDisposable != null) {
                    changedSetsDisposable.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (changedSetsDisposable != null) {
                    changedSetsDisposable.dispose();
                }
            }
        });
        getContactsController().compositeDisposable.add(changedSetsDisposable);
    }

    /**
     * Sends an add, remove or other action for a set and mirrors the server's new state locally. A
     * null action, set, set id or container returns with no request and no listener call. Local
     * storage is updated on an io thread in doOnNext, then the notification and listener run on
     * the main thread.
     */
    public void performStickerSetAction(io.reactivex.disposables.CompositeDisposable disposableContainer, StickerSetObject stickerSetObject, ActionOnStickersInput.ActionOnStickersEnum action, StickerSetListener listener) {
        if (action == null || stickerSetObject == null || stickerSetObject.sticker_set_id == null || disposableContainer == null) {
            return;
        }
        final String setId = stickerSetObject.sticker_set_id;
        ActionOnStickersInput input = new ActionOnStickersInput();
        input.sticker_set_id = setId;
        input.action = action;

        // Marking the id before the request lets callers see it is in flight; onComplete clears
        // it.
        if (action == ActionOnStickersInput.ActionOnStickersEnum.Add) {
            addingSetIds.add(setId);
        }
        if (action == ActionOnStickersInput.ActionOnStickersEnum.Remove) {
            removingSetIds.add(setId);
        }

        disposableContainer.add(getApiController().actionOnStickers(input).observeOn(io.reactivex.schedulers.Schedulers.io()).doOnNext(new Consumer<MessangerOutput<ActionOnStickersOutput>>() {
            @Override
            public void accept(MessangerOutput<ActionOnStickersOutput> actionOnStickersOutputMessangerOutput) throws Exception {
                if (actionOnStickersOutputMessangerOutput != null && actionOnStickersOutputMessangerOutput.data != null && actionOnStickersOutputMessangerOutput.data.new_state != null) {
                    // A removed or archived set is taken out of the saved list in preferences and
                    // out of the database, and the caches are reloaded.
                    if (actionOnStickersOutputMessangerOutput.data.new_state == ActionOnStickersOutput.StickerStateEnum.Removed || actionOnStickersOutputMessangerOutput.data.new_state == ActionOnStickersOutput.StickerStateEnum.Archived) {
                        GetStickersOutput getStickersOutput = getMessengerPreferences().getMyStickerSets();
                        if (getStickersOutput != null && getStickersOutput.sticker_sets != null) {
                            for (StickerSetObject setObject : getStickersOutput.sticker_sets) {
                                if (setObject.sticker_set_id != null && setObject.sticker_set_id.equals(setId)) {
                                    // Removing inside the for-each is followed at once by break,
                                    // so iteration does not go on over the changed list.
                                    getStickersOutput.sticker_sets.remove(setObject);
                                    getMessengerPreferences().setMyStickerSets(getStickersOutput);
                                    getDatabaseHelper().deleteMyStickerSet(setObject.sticker_set_id);
                                    refreshLocalStickers(true);
                                    break;
                                }
                            }
                        }
                        // The stored fetched time is overwritten, so a later
                        // updateChangedStickerSets compares the set's update_time with this value
                        // instead of the last fetched one.
                        getMessengerPreferences().setStickerFetchedTime(setId, "000");
                    } else if (actionOnStickersOutputMessangerOutput.data.new_state == ActionOnStickersOutput.StickerStateEnum.Active) {


                        GetStickersOutput getStickersOutput = getMessengerPreferences().getMyStickerSets();

                        boolean found = false;
                        if (getStickersOutput != null && getStickersOutput.sticker_sets != null) {
                            for (StickerSetObject setObject : getStickersOutput.sticker_sets) {
                                if (setObject.sticker_set_id != null && setObject.sticker_set_id.equals(setId)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // An active set that is already saved is left alone; a new one is put
                        // first in the saved list.
                        if (!found) {

                            if (getStickersOutput == null) {
                                getStickersOutput = new GetStickersOutput();
                            }
                            if (getStickersOutput.sticker_sets == null) {
                                getStickersOutput.sticker_sets = new ArrayList<>();
                            }
                            GetStickerSetByIdOutput output = new GetStickerSetByIdOutput();

                            getStickersOutput.sticker_sets.add(0, stickerSetObject);

                            output.stickers = new ArrayList<>();
                            output.sticker_set = stickerSetObject;

                            // The set is stored with an empty sticker list; its stickers only
                            // arrive when updateChangedStickerSets later downloads it.
                            getDatabaseHelper().saveStickerSet(output, true);
                            getMessengerPreferences().setMyStickerSets(getStickersOutput);
                            refreshLocalStickers(true);
                        }
                    }
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<MessangerOutput<ActionOnStickersOutput>>() {
            @Override
            public void onNext(MessangerOutput<ActionOnStickersOutput> actionOnStickersOutputMessangerOutput) {
                if (actionOnStickersOutputMessangerOutput != null && actionOnStickersOutputMessangerOutput.data != null && actionOnStickersOutputMessangerOutput.data.new_state != null) {
                    // stickersLoaded is posted for any non-null new state, before the matching
                    // listener call.
                    getNotificationCenter().postNotificationName(NotificationCenter.stickersLoaded);
                    if (actionOnStickersOutputMessangerOutput.data.new_state == ActionOnStickersOutput.StickerStateEnum.Removed) {
                        if (listener != null) {
                            listener.onStickerSetRemoved(setId);
                        }
                    } else if (actionOnStickersOutputMessangerOutput.data.new_state == ActionOnStickersOutput.StickerStateEnum.Archived) {
                        if (listener != null) {
                            listener.onStickerSetArchived(stickerSetObject);
                        }
                    } else if (actionOnStickersOutputMessangerOutput.data.new_state == ActionOnStickersOutput.StickerStateEnum.Active) {
                        if (listener != null) {
                            listener.onStickerSetActivated(stickerSetObject);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors go through onComplete so the in-flight id is cleared whether or not the
                // request succeeded.
                onComplete();
            }

            @Override
            public void onComplete() {
                if (action == ActionOnStickersInput.ActionOnStickersEnum.Add) {
                    addingSetIds.remove(setId);
                }
                if (action == ActionOnStickersInput.ActionOnStickersEnum.Remove) {
                    removingSetIds.remove(setId);
                }
            }
        }));


    }

    /**
     * Puts a GIF at the front of recentGifs, or moves it there if its file_id is already listed,
     * notifies listeners, reports it to the server when object_guid is set and saves it to the
     * database on an io thread.
     */
    public void addRecentGif(FileInlineObject inline, String object_guid, String message_id) {
        FileMessageInfo f = new FileMessageInfo();
        f.inlineObject = inline;
        boolean exist = false;
        // Example: [A, B, C] with B again: B is removed at index 1 and reinserted at 0, giving [B,
        // A, C].
        for (int i = 0, length = recentGifs.size(); i < length; i++) {
            FileMessageInfo gif = recentGifs.get(i);
            if (gif.inlineObject.file_id == f.inlineObject.file_id) {
                recentGifs.remove(i);
                recentGifs.add(0, gif);
                exist = true;
            }
        }
        if (!exist) {
            recentGifs.add(0, f);
        }

        // Each call adds at most one entry, so dropping the last one keeps the size at the limit.
        // Example: limit 200 and size 201 leaves 200.
        if (recentGifs.size() > getContactsController().maxRecentGifsCount) {
            recentGifs.remove(recentGifs.size() - 1);
        }

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getNotificationCenter().postNotificationName(NotificationCenter.recentDocumentsLoaded, true, 0);
            }
        });


        // Without an object_guid only the local list and database change; the server is not told.
        if (object_guid != null) {
            AddToMyGifSetInput input = new AddToMyGifSetInput();
            input.message_id = message_id;
            input.object_guid = object_guid;
            getContactsController().compositeDisposable.add(getApiController().addToMyGifSet(input).subscribeWith(new DisposableObserver<MessangerOutput<AddToMyGifSetOutput>>() {
                @Override
                public void onNext(MessangerOutput<AddToMyGifSetOutput> addToMyGifSetOutputMessangerOutput) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            }));
        }


        getContactsController().compositeDisposable.add(Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                getDatabaseHelper().saveRecentGif(inline);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * isFavorite is the sticker's state before the toggle; the database and list work runs on an
     * io thread in StickerFavoriteObserver.
     */
    public void toggleStickerFavorite(int type, StickerObject sticker, int position, boolean isFavorite) {
        getContactsController().compositeDisposable.add(Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new StickerFavoriteObserver(this, type, isFavorite, sticker)));
    }

    /**
     * Returns the live map, which rebuildEmojiIndex replaces rather than edits.
     */
    public HashMap<String, ArrayList<StickerObject>> getStickersByEmoji() {
        return stickersByEmoji;
    }

    /**
     * Uses messageText as an in/out slot: messageText[0] is replaced by the text with markers
     * removed, and the returned parts index into that new text. Backtick code comes first, then
     * styled and mention spans of a Spanned text, then ** bold and __ italic, which skip positions
     * already inside a part. Returns null for null input or when nothing is found.
     */
    public ArrayList<MetaDataPartObject> parseMarkdownParts(CharSequence[] messageText) {
        ArrayList<MetaDataPartObject> markdownParts = null;
        if (messageText != null && messageText[0] != null) {
            boolean insidePre = false;
            int index = 0;
            int startIndex = -1;
            int endIndex;
            // Outside a block the scan looks for a single backtick; inside a block opened with
            // three it looks for the closing three.
            while ((endIndex = TextUtils.indexOf(messageText[0], insidePre ? "```" : "`", index)) != -1) {
                if (startIndex == -1) {
                    // An opening is a block when two more backticks follow, and the length test
                    // keeps endIndex + 2 in range. Example: in "a```x```" the first backtick is at
                    // 1, length 8 - 1 = 7 > 2 and characters 2 and 3 are backticks.
                    insidePre = messageText[0].length() - endIndex > 2 && messageText[0].charAt(endIndex + 1) == '`' && messageText[0].charAt(endIndex + 2) == '`';
                    startIndex = endIndex;
                    index = endIndex + (insidePre ? 3 : 1);
                    continue;
                }
                if (markdownParts == null) {
                    markdownParts = new ArrayList<>();
                }

                // backticks directly after the closing mark belong to it
                for (int a = endIndex + (insidePre ? 3 : 1); a < messageText[0].length() && messageText[0].charAt(a) == '`'; a++) {
                    // Each extra backtick moves endIndex right, so the closing mark becomes the
                    // last three of the run. Example: "````" found at 10 moves endIndex to 11,
                    // keeping the backtick at 10 inside the code.
                    endIndex++;
                }

                index = endIndex + (insidePre ? 3 : 1);
                if (insidePre) {
                    // A space or newline before the opening is dropped and replaced by the newline
                    // added below. Example: "hi ```x``` yo" becomes "hi\nx\nyo" with a Pre part at
                    // 3 of length 1.
                    char startChar = startIndex > 0 ? messageText[0].charAt(startIndex - 1) : 0;
                    boolean contains = startChar == ' ' || startChar == '\n';
                    CharSequence startSequence = substringSequence(messageText[0], 0, startIndex - (contains ? 1 : 0));
                    CharSequence code = substringSequence(messageText[0], startIndex + 3, endIndex);
                    char endChar = endIndex + 3 < messageText[0].length() ? messageText[0].charAt(endIndex + 3) : 0;
                    boolean endContains = endChar == ' ' || endChar == '\n';
                    CharSequence endSequence = substringSequence(messageText[0], endIndex + 3 + (endContains ? 1 : 0), messageText[0].length());
                    if (startSequence.length() != 0) {
                        startSequence = TextUtils.concat(startSequence, "\n");
                    } else {
                        // With nothing before the block no newline is added, so contains is set to
                        // true to keep from_index at startIndex.
                        contains = true;
                    }

                    if (endSequence.length() != 0) {
                        endSequence = TextUtils.concat("\n", endSequence);
                    }

                    // An empty block leaves the text unchanged and adds no part.
                    if (!TextUtils.isEmpty(code)) {
                        messageText[0] = TextUtils.concat(startSequence, code, endSequence);
                        MetaDataPartObject markdownParts1 = new MetaDataPartObject();
                        // The plus-one cases make up for a newline added where no space was
                        // dropped. Example: "hi```x```yo" also becomes "hi\nx\nyo", with
                        // from_index 2 + 1 = 3 and length 5 - 2 - 3 + 1 = 1.
                        markdownParts1.from_index = startIndex + (contains ? 0 : 1);
                        markdownParts1.length = endIndex - startIndex - 3 + (contains ? 0 : 1);
                        markdownParts1.type = MetaDataPartObject.MetaType.Pre;


                        markdownParts.add(markdownParts1);
                        // The search position is pulled back by six, the number of backtick
                        // characters removed.
                        index -= 6;
                    }
                } else if (startIndex + 1 != endIndex) {
                    messageText[0] = TextUtils.concat(substringSequence(messageText[0], 0, startIndex), substringSequence(messageText[0], startIndex + 1, endIndex), substringSequence(messageText[0], endIndex + 1, messageText[0].length()));
                    MetaDataPartObject partObject = new MetaDataPartObject();
                    partObject.from_index = startIndex;
                    partObject.length = endIndex - startIndex - 1;
                    partObject.type = MetaDataPartObject.MetaType.Mono;
                    markdownParts.add(partObject);
                    index -= 2;
                }

                // The state is reset so the next backtick is again taken as an opening.
                insidePre = false;
                startIndex = -1;
            }

            // An unclosed block at the end loses two of its three backticks and the remaining one
            // is marked Mono of length 1. Example: "x```" becomes "x`" with a part at 1; an
            // unclosed single backtick stays as it is.
            if (startIndex != -1 && insidePre) {
                messageText[0] = TextUtils.concat(substringSequence(messageText[0], 0, startIndex), substringSequence(messageText[0], startIndex + 2, messageText[0].length()));
                if (markdownParts == null) {
                    markdownParts = new ArrayList<>();
                }

                MetaDataPartObject partObject = new MetaDataPartObject();
                partObject.from_index = startIndex;
                partObject.length = 1;
                partObject.type = MetaDataPartObject.MetaType.Mono;
                markdownParts.add(partObject);
            }

            if (messageText[0] instanceof Spanned) {
                Spanned spanned = (Spanned) messageText[0];
                TextStyleSpan[] spans = spanned.getSpans(0, messageText[0].length(), TextStyleSpan.class);
                if (spans != null && spans.length > 0) {
                    for (int a = 0; a < spans.length; ++a) {
                        int start = spanned.getSpanStart(spans[a]);
                        int end = spanned.getSpanEnd(spans[a]);
                        // A span is kept only when neither end is inside an existing part and no
                        // part lies within it. Example: with a code part at 3 of length 3, a span
                        // from 2 to 8 holds it and is skipped.
                        if (!isInsideMetaPart(start, markdownParts) && !isInsideMetaPart(end, markdownParts) && !isPartInsideRange(start, end, markdownParts)) {
                            if (markdownParts == null) {
                                markdownParts = new ArrayList<>();
                            }

                            MetaDataPartObject partObject = new MetaDataPartObject();
                            // A span flagged mono wins over bold, and anything else becomes
                            // italic.
                            if (spans[a].isMono()) {
                                partObject.type = MetaDataPartObject.MetaType.Mono;
                            } else if (spans[a].isBold()) {
                                partObject.type = MetaDataPartObject.MetaType.Bold;
                            } else {
                                partObject.type = MetaDataPartObject.MetaType.Italic;
                            }
                            partObject.from_index = start;
                            partObject.length = end - start;
                            markdownParts.add(partObject);
                        }
                    }
                }

                MentionUrlSpan[] messageUrlSpans = spanned.getSpans(0, messageText[0].length(), MentionUrlSpan.class);
                if (messageUrlSpans != null && messageUrlSpans.length > 0) {
                    if (markdownParts == null) {
                        markdownParts = new ArrayList<>();
                    }

                    for (int a = 0; a < messageUrlSpans.length; ++a) {
                        MetaDataPartObject partObject = new MetaDataPartObject();
                        // Each mention span with a non-null URL becomes a MentionText part
                        // carrying the URL as its guid; these are not checked against earlier
                        // parts.
                        String url = messageUrlSpans[a].getURL();
                        partObject.mention_text_object_guid = url;
                        partObject.type = MetaDataPartObject.MetaType.MentionText;
                        if (url != null) {
                            partObject.from_index = spanned.getSpanStart(messageUrlSpans[a]);
                            // The end is clamped to the text length, and a trailing space is left
                            // out. Example: a span from 4 to 10 whose last character is a space
                            // gets length 5.
                            partObject.length = Math.min(spanned.getSpanEnd(messageUrlSpans[a]), messageText[0].length()) - partObject.from_index;
                            if (messageText[0].charAt(partObject.from_index + partObject.length - 1) == ' ') {
                                --partObject.length;
                            }
                            markdownParts.add(partObject);
                        }
                    }
                }
            }

            // The first pass turns ** pairs into Bold, the second __ pairs into Italic.
            for (int c = 0; c < 2; c++) {
                String symbol = c == 0 ? "**" : "__";
                char symbol_ = c == 0 ? '*' : '_';
                int startCharsCount = -1;
                int symbolIndex = 0;
                while ((symbolIndex = TextUtils.indexOf(messageText[0], symbol, symbolIndex)) != -1) {
                    if (startCharsCount == -1) {
                        // An opening counts only at the start of the text or after a space or
                        // newline and outside existing parts; otherwise the scan moves on two and
                        // the next marker is tried as an opening.
                        char prevChar = symbolIndex == 0 ? ' ' : messageText[0].charAt(symbolIndex - 1);
                        if (!isInsideMetaPart(symbolIndex, markdownParts) && (prevChar == ' ' || prevChar == '\n')) {
                            startCharsCount = symbolIndex;
                        }
                        symbolIndex += 2;
                        continue;
                    }

                    // symbol characters directly after the closing mark belong to it
                    for (int a = symbolIndex + 2; a < messageText[0].length() && messageText[0].charAt(a) == symbol_; a++) {
                        // Each extra symbol moves symbolIndex right, so the closing mark is the
                        // last two of the run.
                        symbolIndex++;
                    }
                    int afterEnd = symbolIndex + 2;
                    // A closing inside a part, or a pair with a part between its markers, is
                    // dropped and the scan goes on after the closing marker.
                    if (!isInsideMetaPart(symbolIndex, markdownParts) && !isPartInsideRange(startCharsCount, symbolIndex, markdownParts)) {
                        // An empty pair such as "****" is left in the text.
                        if (startCharsCount + 2 != symbolIndex) {
                            if (markdownParts == null) {
                                markdownParts = new ArrayList<>();
                            }

                            try {
                                messageText[0] = TextUtils.concat(substringSequence(messageText[0], 0, startCharsCount), substringSequence(messageText[0], startCharsCount + 2, symbolIndex), substringSequence(messageText[0], afterEnd, messageText[0].length()));
                            } catch (Exception e) {
                                // If concatenation throws, the pieces are joined as plain strings,
                                // which drops any spans.
                                messageText[0] = substringSequence(messageText[0], 0, startCharsCount).toString() + substringSequence(messageText[0], startCharsCount + 2, symbolIndex).toString() + substringSequence(messageText[0], afterEnd, messageText[0].length()).toString();
                            }

                            MetaDataPartObject markdownParts1;
                            if (c == 0) {
                                markdownParts1 = new MetaDataPartObject();
                                markdownParts1.type = MetaDataPartObject.MetaType.Bold;
                            } else {
                                markdownParts1 = new MetaDataPartObject();
                                markdownParts1.type = MetaDataPartObject.MetaType.Italic;
                            }

                            markdownParts1.from_index = startCharsCount;
                            // Example: "a **bc** d" with start 2 and closing 6 becomes "a bc d"
                            // with a part at 2 of length 6 - 2 - 2 = 2.
                            markdownParts1.length = symbolIndex - startCharsCount - 2;
                            // Parts that begin after the content move four places left, the number
                            // of marker characters removed.
                            shiftPartOffsets(markdownParts1.from_index + markdownParts1.length, 4, markdownParts);
                            markdownParts.add(markdownParts1);
                            // In the example afterEnd goes from 8 to 4, the same space character
                            // in the shortened text, and the scan resumes there.
                            afterEnd -= 4;
                        }
                    }
                    symbolIndex = afterEnd;
                    startCharsCount = -1;
                }
            }
            return markdownParts;
        }
        return markdownParts;
    }

    /**
     * Returns the live list, which the sync code replaces rather than edits.
     */
    public ArrayList<StickerListPayload> getStickerSetItems() {
        return stickerSetItems;
    }

    /**
     * Returns a new list, so callers can change it without touching recentGifs; the entries
     * themselves are shared.
     */
    public ArrayList<FileMessageInfo> getRecentGifs() {
        return new ArrayList<FileMessageInfo>(recentGifs);
    }

    /**
     * Copies up to the first 20 stickers of the type into a new list. Example: 7 stickers give all
     * 7 and 35 give the first 20.
     */
    public ArrayList<StickerObject> getTopStickers(int type) {
        ArrayList<StickerObject> stickers = stickersByType[type];
        ArrayList<StickerObject> topStickers = new ArrayList(stickers.subList(0, Math.min(stickers.size(), 20)));
        return topStickers;
    }

    public ArrayList<StickerObject> getStickersByType(int type) {
        return stickersByType[type];
    }

    public StickerSetPayload getStickerSetGroup(String id) {
        return stickerSetGroups.get(id);
    }

    /**
     * Type 3 is served from index 2, and the raw casts return the stored lists themselves.
     */
    public ArrayList<StickerSetPayload> getStickerSetGroupsByType(int type) {
        if (type == 3) {
            return (ArrayList) stickerSetsByType[2];
        }

        return (ArrayList) stickerSetsByType[type];
    }

    public int getDefaultOffset() {
        return 0;
    }

    public ArrayList<Long> getFeaturedIds() {
        return featuredIds;
    }


    /**
     * The first call, or any forced call, reloads sets, set groups, trending sets and recent GIFs
     * from the database and preferences on an io thread, rebuilds the emoji index and then starts
     * the three syncs. Once a refresh has run, unforced calls start the syncs on the calling
     * thread with no reload.
     */
    public void refreshLocalStickers(boolean forceSync) {
        if (refreshDisposable != null) {
            if (!forceSync) {
                syncStickerSets(false);
                syncGifs(false);
                syncTrendingStickers(false);
                return;
            } else {
                refreshDisposable.dispose();
            }
        }
        refreshDisposable = Observable.just(0).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                ArrayList<GetStickerSetByIdOutput> stickers = getDatabaseHelper().getMyStickerSets();
                HashMap<String, StickerSetPayload> newGroups = new HashMap<>();
                // Each saved set gets a fresh group holding its stored stickers, keyed by set id.
                for (GetStickerSetByIdOutput getStickerSetByIdOutput : stickers) {
                    StickerSetPayload group = new StickerSetPayload();
                    group.stickerSet = getStickerSetByIdOutput.sticker_set;
                    getMessengerPreferences().getStickerFetchedTime(group.stickerSet.sticker_set_id);
                    if (getStickerSetByIdOutput.stickers != null)
                        group.stickers.addAll(getStickerSetByIdOutput.stickers);
                    newGroups.put(getStickerSetByIdOutput.sticker_set.sticker_set_id, group);
                }

                // The new map is built aside and swapped in as a whole.
                stickerSetGroups = newGroups;

                stickerSetList = getMessengerPreferences().getMyStickerSets().sticker_sets;

                HashMap<String, StickerSetObject> newMap= new HashMap<>();
                for (StickerSetObject newSet : stickerSetList) {
                    if (newSet != null) {
                        newMap.put(newSet.sticker_set_id, newSet);
                    }
                }
                stickerSetObjectsById = newMap;

                // Trending sets are only wrapped here; their stickers are not loaded.
                ArrayList<StickerSetObject> trending = getMessengerPreferences().getTrendingStickerSets().sticker_sets;
                ArrayList<StickerListPayload> newList = new ArrayList<>();
                for (StickerSetObject set : trending) {
                    StickerListPayload payload = new StickerListPayload();
                    payload.stickerSet = set;
                    newList.add(payload);
                }
                stickerSetItems = newList;


                ArrayList<FileInlineObject> localGifs = getDatabaseHelper().getRecentGifs();
                ArrayList<FileMessageInfo> gifs = new ArrayList<>();
                for (FileInlineObject inline : localGifs) {
                    FileMessageInfo fileMessageInfo = new FileMessageInfo();
                    fileMessageInfo.inlineObject = inline;
                    gifs.add(fileMessageInfo);
                }
                recentGifs = gifs;
                // The index is rebuilt from local data first, so stickers are usable before any
                // server sync ends.
                rebuildEmojiIndex();
                syncStickerSets(false);
                syncGifs(false);
                syncTrendingStickers(false);

            }

            @Override
            public void onError(Throwable e) {
                if (refreshDisposable != null) {
                    refreshDisposable.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (refreshDisposable != null) {
                    refreshDisposable.dispose();
                }
            }
        });
        getContactsController().compositeDisposable.add(refreshDisposable);
    }


    /**
     * Scans the type 2 list, comparing sticker_id with equals.
     */
    public boolean isStickerFavorite(StickerObject stickerObject) {
        for (int i = 0; i < stickersByType[2].size(); i++) {
            if (stickersByType[2].get(i).sticker_id.equals(stickerObject.sticker_id))
                return true;
        }
        return false;
    }

    /**
     * Answers from the id map built from the last saved set list, so it reflects the latest
     * refresh, sync or replaceStickerSets.
     */
    public boolean hasStickerSet(String sticker_set_id) {
        if (stickerSetObjectsById.containsKey(sticker_set_id)) {
            return true;
        }
        return false;
    }

    /**
     * Type 0, when clear is false, loads recent stickers and type 2 loads favorite stickers from
     * the database on an io thread; other types do nothing. Once a load has been started, unforced
     * calls for that type return at once because the subscription field is never reset.
     */
    public void loadStickerTypeList(int type, boolean clear, boolean mask, boolean forceLoad) {
        if (type == 0 && !clear) {
            if (recentDisposable != null) {
                if (!forceLoad) return;
                else
                    recentDisposable.dispose();
            }

            recentDisposable = Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    ArrayList<StickerObject> stickers = getDatabaseHelper().getRecentStickers();
                    ArrayList<StickerObject> newStickers = new ArrayList<>(stickers);
                    // The list is replaced from the io thread and listeners are then told on the
                    // UI thread with false and the type.
                    stickersByType[type] = newStickers;
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getNotificationCenter().postNotificationName(NotificationCenter.recentDocumentsLoaded, false, type);
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
            getContactsController().compositeDisposable.add(recentDisposable);

        }
        if (type == 2) {
            if (maskDisposable != null) {
                if (!forceLoad)
                    return;
                else
                    maskDisposable.dispose();
            }
            maskDisposable = Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    ArrayList<StickerObject> stickers = getDatabaseHelper().getFavoriteStickers();
                    // For type 2 the list from the database is stored without a copy.
                    stickersByType[type] = stickers;
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getNotificationCenter().postNotificationName(NotificationCenter.recentDocumentsLoaded, false, type);
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
            getContactsController().compositeDisposable.add(maskDisposable);
        }
    }

    /**
     * Debounced: each call disposes the pending run, so a burst of calls within 400 ms rebuilds
     * once, after the last call. The delay runs on RxJava's computation scheduler, and the results
     * are published on the UI thread.
     */
    public void rebuildEmojiIndex() {
        if (groupsDisposable != null) {
            groupsDisposable.dispose();
        }
        groupsDisposable = Observable.just(1).delay(400, TimeUnit.MILLISECONDS).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                ArrayList<StickerSetPayload> gifs = new ArrayList<>();
                HashMap<String, ArrayList<StickerObject>> allStickers = new HashMap<>();
                // Sets are walked in stickerSetList order; a set with no group or no stickers is
                // left out of the published set list.
                for (StickerSetObject sticker : stickerSetList) {
                    StickerSetPayload group = stickerSetGroups.get(sticker.sticker_set_id);
                    if (group == null || group.stickers == null || group.stickers.size() <= 0) {
                        continue;
                    }
                    gifs.add(group);
                    for (int j = 0, length2 = group.stickers.size(); j < length2; j++) {
                        StickerObject sticker2 = group.stickers.get(j);
                        ArrayList<StickerObject> arr = allStickers.get(sticker2.emoji_character);
                        sticker2.emoji_character = sticker2.emoji_character.replace("\uFE0F", "");
                        arr = allStickers.get(sticker2.emoji_character);
                        if (arr == null) {
                            arr = new ArrayList<>();
                            allStickers.put(sticker2.emoji_character, arr);
                        }
                        arr.add(sticker2);
                    }
                }

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both results are swapped in on the UI thread and stickersLoaded is then
                        // posted.
                        stickerSetsByType[0] = (ArrayList) gifs;
                        stickersByEmoji = allStickers;
                        getNotificationCenter().postNotificationName(NotificationCenter.stickersLoaded);
                    }
                });

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        getContactsController().compositeDisposable.add(groupsDisposable);
    }

    /**
     * Empties every in-memory cache in place, so lists and maps handed out earlier by getters
     * become empty too; subscriptions and stored data are left as they are.
     */
    public void clearCache() {
        for (int i = 0; i < 3; i++) {
            stickersByType[i].clear();
            typeLoaded[i] = false;
            typeLoading[i] = false;
        }
        for (int i = 0; i < 4; i++) {
            setOffsets[i] = 0;
            setCounts[i] = 0;
            stickerSetsByType[i].clear();
            loadedFlags[i] = false;
            loadingFlags[i] = false;
        }
        stickerSetItems.clear();
        stickersByEmoji.clear();
        stickersByEmojiBackup.clear();
        emojiByStickerId.clear();
        stickerSetItemsById.clear();
        stickerSetItems.clear();
        featuredIds.clear();
        recentGifs.clear();
        stickerSetGroups.clear();
        stickerSetObjectsById.clear();
        pendingGroups.clear();
    }

    public void onStickerSetEvent(String setId) {

    }

    /**
     * Removes the entry from recentGifs by equals at once without a notification, then asks the
     * server to remove it and deletes it from the database on an io thread; both results are
     * ignored.
     */
    public void removeRecentGif(final FileMessageInfo fileMessageInfo) {

        recentGifs.remove(fileMessageInfo);

        RemoveFromMyGifSetInput removeFromMyGifSetInput = new RemoveFromMyGifSetInput();
        // The file id is turned into a string for the request.
        removeFromMyGifSetInput.file_id = "" + fileMessageInfo.inlineObject.file_id;
        getContactsController().compositeDisposable.add(getApiController().removeFromMyGifSet(removeFromMyGifSetInput).subscribeWith(new DisposableObserver<MessangerOutput<RemoveFromMyGifSetOutput>>() {
            @Override
            public void onNext(MessangerOutput<RemoveFromMyGifSetOutput> output) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));

        getContactsController().compositeDisposable.add(Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                getDatabaseHelper().deleteRecentGif(fileMessageInfo.inlineObject.file_id);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));


    }

    /**
     * On an io thread, replaces the saved set list and its id map with the caller's list, saves it
     * to preferences and rebuilds the index. Groups are not reloaded, so sets without a group in
     * stickerSetGroups are left out of the index.
     */
    public void replaceStickerSets(final int type, final ArrayList<StickerSetObject> sets) {
        getContactsController().compositeDisposable.add(Observable.just(0).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                // The caller's list is kept by reference, not copied.
                stickerSetList = sets;
                HashMap<String, StickerSetObject> newMap= new HashMap<>();
                for (StickerSetObject newSet : stickerSetList) {
                    newMap.put(newSet.sticker_set_id, newSet);
                }
                stickerSetObjectsById = newMap;

                GetStickersOutput output = new GetStickersOutput();
                output.sticker_sets = sets;
                getMessengerPreferences().setMyStickerSets(output);
                rebuildEmojiIndex();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));

    }

    /**
     * SpannableStringBuilder and SpannedString keep their spans in the returned piece; any other
     * text goes through TextUtils.substring and comes back as a String.
     */
    public CharSequence substringSequence(CharSequence text, int start, int end) {
        if (text instanceof SpannableStringBuilder) {
            return ((SpannableStringBuilder) text).subSequence(start, end);
        } else if (text instanceof SpannedString) {
            return ((SpannedString) text).subSequence(start, end);
        }
        return TextUtils.substring(text, start, end);
    }

    /**
     * Uses the same gating as syncGifs: with a fetch running or a sync under an hour old, an
     * unforced call only runs updateChangedStickerSets. On success the set list is saved, the set
     * list, id map and groups are replaced, the index is rebuilt and changed sets are downloaded.
     */
    public void syncStickerSets(boolean forceSync) {

        if (!forceSync && stickersSyncDisposable2 != null && !stickersSyncDisposable2.isDisposed()) {
            updateChangedStickerSets(forceSync);
            return;
        }
        if (!forceSync) {
            long lastSync = getMessengerPreferences().getLongPref(MessengerPreferences.Key.lastSyncStickers, 0L);
            if (System.currentTimeMillis() - lastSync < stickerSyncInterval) {
                updateChangedStickerSets(forceSync);
                return;
            }
        }
        if (stickersSyncDisposable2 != null) {
            stickersSyncDisposable2.dispose();
        }

        stickersSyncDisposable2 = getApiController().getMyStickers().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<MessangerOutput<GetStickersOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetStickersOutput> output) {
                // The sync time is stored first, so a failure after this point still blocks
                // another unforced sync for an hour.
                getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastSyncStickers, System.currentTimeMillis());

                ArrayList<StickerSetObject> stickerSets = output.data.sticker_sets;
                getMessengerPreferences().setMyStickerSets(output.data);
                HashMap<String, StickerSetPayload> newGroups = new HashMap<>();
                for (StickerSetObject set : stickerSets) {
                    StickerSetPayload group = new StickerSetPayload();
                    group.stickerSet = set;
                    StickerSetPayload oldSet = stickerSetGroups.get(set.sticker_set_id);
                    if (oldSet != null) {
                        // Sets known before keep their old sticker list object until
                        // updateChangedStickerSets refills it.
                        group.stickers = oldSet.stickers;
                    }
                    getMessengerPreferences().getStickerFetchedTime(group.stickerSet.sticker_set_id);
                    newGroups.put(group.stickerSet.sticker_set_id, group);
                }

                stickerSetList = output.data.sticker_sets;

                HashMap<String, StickerSetObject> newMap= new HashMap<>();
                for (StickerSetObject newSet : stickerSetList) {
                    newMap.put(newSet.sticker_set_id, newSet);
                }
                stickerSetObjectsById = newMap;
                stickerSetGroups = newGroups;
                rebuildEmojiIndex();
                // Set contents are fetched after the list, so new or updated sets get their
                // stickers.
                updateChangedStickerSets(forceSync);
            }

            @Override
            public void onError(Throwable e) {
                if (stickersSyncDisposable2 != null) {
                    stickersSyncDisposable2.dispose();
                }
                // A failed list request still lets changed sets be checked from the saved list.
                updateChangedStickerSets(forceSync);
            }

            @Override
            public void onComplete() {
                if (stickersSyncDisposable2 != null) {
                    stickersSyncDisposable2.dispose();
                }
            }
        });
        getContactsController().compositeDisposable.add(stickersSyncDisposable2);
    }

    /**
     * Unlike the other syncs, a running trending fetch blocks forced calls too. Otherwise the
     * response is saved to preferences, wrapped into StickerListPayload entries and swapped in on
     * the UI thread, where featuredStickersLoaded is posted.
     */
    public void syncTrendingStickers(boolean forceSync) {
        if (trendingSyncDisposable != null && !trendingSyncDisposable.isDisposed()) {
            return;
        }
        if (!forceSync) {
            long lastSync = getMessengerPreferences().getLongPref(MessengerPreferences.Key.lastSyncTrendingStickers, 0L);
            if (System.currentTimeMillis() - lastSync < trendingSyncInterval) {
                return;
            }
        }
        if (trendingSyncDisposable != null) {
            trendingSyncDisposable.dispose();
        }

        GetStickersInput input = new GetStickersInput();

        trendingSyncDisposable = getApiController().getTrendingStickers(input).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new DisposableObserver<MessangerOutput<GetStickersOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetStickersOutput> output) {
                getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastSyncTrendingStickers, System.currentTimeMillis());
                getMessengerPreferences().setTrendingStickerSets(output.data);
                final ArrayList<StickerListPayload> newList = new ArrayList<>();
                for (StickerSetObject set : output.data.sticker_sets) {
                    StickerListPayload payload = new StickerListPayload();
                    payload.stickerSet = set;
                    newList.add(payload);
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        stickerSetItems = newList;
                        getNotificationCenter().postNotificationName(NotificationCenter.featuredStickersLoaded);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (trendingSyncDisposable != null) {
                    trendingSyncDisposable.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (trendingSyncDisposable != null) {
                    trendingSyncDisposable.dispose();
                }
            }
        });
        getContactsController().compositeDisposable.add(trendingSyncDisposable);

    }


    /**
     * Callbacks for performStickerSetAction, called on the main thread with the state the server
     * reports: Removed, Archived or Active.
     */
    public interface StickerSetListener {
        void onStickerSetRemoved(String setId);

        void onStickerSetActivated(StickerSetObject setObject);

        void onStickerSetArchived(StickerSetObject setObject);
    }

}
