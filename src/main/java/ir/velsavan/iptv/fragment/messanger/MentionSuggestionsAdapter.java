/*
 * Drives the suggestion list shown above a message composer, picking one kind of result from the
 * text being typed and the cursor position. A leading "@name query" starts an inline bot.
 * Otherwise the word ending at the cursor, found by scanning back to a trigger at a word start,
 * gives mentions, hashtags, commands or emoji. Bot input goes through updateBotQuery, a 400 ms
 * debounce, a bot check, applyBotInfo (which may ask about sharing location),
 * requestInlineResults, and handleBotQueryResponse on the UI thread. Only one result list is
 * non-null at a time, and that list decides the item count, view types and binding. Queries that
 * cannot be answered yet are kept in the pending fields and rerun from setChatInfo or after group
 * members load.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.HostFragment;
import ir.jallavan.rghapp.MelvavioRefreshEvent;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.LocationObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.BotCommandObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.CheckBotQueryInput;
import ir.velsavan.iptv.model.messenger.CheckBotQueryOutput;
import ir.velsavan.iptv.model.messenger.EmojiSuggestion;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.QueryResultObject;
import ir.velsavan.iptv.model.messenger.SendBotQueryInput;
import ir.velsavan.iptv.model.messenger.SendBotQueryOutput;
import ir.velsavan.iptv.model.messenger.SwitchBotObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import mainthread.MainScheduler;
import disposable.DisposableContainer;
import localization.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jallavan.messenger.voip.ui.UserConfig;
import org.jallavan.tgnet.RequestDelegate;
import org.jetbrains.annotations.NotNull;

/**
 * Result lists are checked in a fixed priority: inline results, then members, hashtags, commands
 * and emoji. Each branch that fills one list sets the others to null, so the count, view type and
 * bind all describe the same list.
 */
public class MentionSuggestionsAdapter extends RecyclerView2.Adapter {
    /**
     * Arguments saved from an updateSuggestions call that had to wait: for chat info, for the
     * hashtag helper to start searching, or for the first page of group members. setChatInfo and
     * the member loader's onNext pass them back into updateSuggestions.
     */
    private String pendingQuery;
    private int pendingPosition;
    private ArrayList<MessageItem> pendingList;
    private boolean pendingSearchAll;

    private HostFragment host;
    private MessengerManager2.ChatInfo chatInfo;

    /**
     * Set only when the checked bot accepts queries and has a placeholder. While it is non-null,
     * updateSuggestions returns after the bot handling, so no mention, hashtag or command
     * suggestions appear.
     */
    private CheckBotQueryOutput botInfo;
    /**
     * Set when a bot check found no usable bot. The debounced run then neither checks again nor
     * requests results, until updateBotQuery resets it for an empty or different username.
     */
    private boolean waitingForBot;
    /**
     * Username of the most recent bot check; a check response is applied only if this still equals
     * the username it was sent for.
     */
    private String botUsername;
    /**
     * Text typed after the bot username. handleBotQueryResponse drops any response whose query no
     * longer equals it, so late replies for older text are ignored.
     */
    private String botQuery;

    private ArrayList<QueryResultObject> inlineResults;
    private SendBotQueryOutput.PreviewType previewType;
    private boolean mediaPresentation;
    /**
     * While false and a bot is set, the adapter shows a single loading row (view type 3) with rows
     * disabled, and requestInlineResults only clears the loading indicator.
     */
    private boolean botResultsLoaded = true;
    /**
     * Either a real fix or a marker location with latitude and longitude of -1000 from
     * sendWithoutLocation. For bots that request location, requestInlineResults waits until this
     * is non-null.
     */
    private Location currentLocation;
    /**
     * Once true, later bots that request location skip the consent dialog and go straight to
     * requestLocation.
     */
    private boolean locationShared = false;
    /**
     * Paging token returned by the bot. Null or empty means there are no more pages, and an empty
     * follow-up page sets it to "" to stop loadNextPage.
     */
    private String nextStartId;

    private ArrayList<String> hashtagResults;
    private ArrayList<String> commandResults;
    private ArrayList<String> commandDescriptions;
    private ArrayList<BotInfoObject> commandBotInfos;
    /**
     * When present it takes adapter position 0 ahead of the inline results, so result indexes are
     * shifted by one. Only the first response's switch_bot is kept until updateBotQuery clears it.
     */
    private SwitchBotObject switchBot;
    private ArrayList<EmojiSuggestion> emojiResults;
    /**
     * Supplied through setBotInfos. A non-null map enables the "/" command branch, and only at the
     * very start of the text.
     */
    private HashMap<String, BotInfoObject> botInfoByUsername;
    private ArrayList<InChatMember> memberResults;
    /**
     * Members matched by non-empty text, keyed by member_guid. The delayed server search uses it
     * to skip members already in memberResults.
     */
    private HashMap<String, InChatMember> memberResultsByGuid;

    private boolean showSelf;

    /**
     * Read once at construction; every manager, client, database and preference lookup in the
     * adapter uses this account.
     */
    private final int accountId = UserConfig.selectedAccount;
    /**
     * The pending debounced bot runnable. Its run checks identity against this field, so a
     * runnable replaced by a newer keystroke does nothing.
     */
    private Runnable delayedSearch;
    private Context context;
    private boolean allowMentions = true;
    private boolean allowInlineBots = true;
    private DisposableObserver<MessangerOutput<CheckBotQueryOutput>> botCheckDisposable;
    private DisposableObserver<MessangerOutput<SendBotQueryOutput>> botSendDisposable;
    private DisposableObserver<ContactsManager.MembersPage> membersLoadDisposable;
    private DisposableObserver<ContactsManager.MembersPage> memberSearchDisposable;
    private final DisposableContainer disposables;
    private boolean darkTheme;
    private SearchHelper hashtagManager;
    private int queryStart;
    private int queryEnd;
    private SuggestionsListener listener;

    /**
     * Provides the location for inline bots that request it.
     */
    private MessengerManager.LocationHelper locationHelper = new MessengerManager.LocationHelper(new MessengerManager.LocationHelper.Callback() {
        // Falls back to the marker location, so a bot that wants location still gets its query
        // instead of waiting indefinitely.
        @Override
        public void onLocationUnavailable() {
            sendWithoutLocation();
        }

        @Override
        public void onLocationReceived(Location location) {
            // The bot may have changed while the fix was pending; a bot that no longer asks for
            // location does not get a location-driven request.
            if (botInfo == null || botInfo.request_location == CheckBotQueryOutput.RequestLocationType.None) {
                return;
            }
            currentLocation = location;
            requestInlineResults(true, botInfo, botQuery, "");
        }
    }) {
        // Clearing the location here makes requestInlineResults hold off for location-requesting
        // bots until a new fix or the marker arrives.
        @Override
        public void cancel() {
            super.cancel();
            currentLocation = null;
        }
    };

    /**
     * Read only by getItemAt: mode 1 in a chat that is not a bot chat returns the plain command
     * string.
     */
    private int displayMode;
    /**
     * Group members collected by loadMembers. A null cursor with membersHasMore true means no page
     * has been fetched yet. A non-null cursor means more members are on the server, and those are
     * reached through the delayed search in updateSuggestions.
     */
    ArrayList<InChatMember> chatMembers = new ArrayList<>();
    String membersCursor = null;
    boolean membersHasMore = true;

    /**
     * Asks the messenger manager to fetch suggested inline bots, so "@" at the start of the text
     * can list them. The hashtag helper is created in searching mode, and its result changes
     * refresh the list.
     */
    public MentionSuggestionsAdapter(Context context, DisposableContainer disposables, boolean darkTheme, long dialogId, SuggestionsListener listener) {
        this.context = context;
        this.listener = listener;
        this.disposables = disposables;
        this.darkTheme = darkTheme;
        MessengerManager2.getInstance(accountId).fetchSuggestedInlineBots();
        hashtagManager = new SearchHelper(true);
        hashtagManager.setListener(new SearchHelper.SearchListener() {
            @Override
            public void onResultsChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends one inline query, cancelling any earlier send so that only the latest request can
     * deliver. It does nothing when results are marked not loaded, when the query or bot is null
     * (which also clears botQuery), or when a location-requesting bot has no location yet. A
     * start_id of "" asks for the first page, and nextStartId asks for a later one.
     */
    private void requestInlineResults(boolean force, CheckBotQueryOutput botInfo, String query, String start_id) {
        if (this.botSendDisposable != null) {
            botSendDisposable.dispose();
        }
        if (!botResultsLoaded) {
            if (listener != null) {
                listener.setLoading(false);
            }
            return;
        }
        if (query == null || botInfo == null) {
            botQuery = null;
            return;
        }
        if (botInfo.request_location != CheckBotQueryOutput.RequestLocationType.None && currentLocation == null) {
            return;
        }
        // The delegate captures query, force and start_id, so the UI-thread handler can drop stale
        // replies, retry once, and tell a first page from an appended one.
        RequestDelegate delegate = (response, error) -> postBotQueryResponse(query, force, botInfo, start_id, response, error);

        SendBotQueryInput input = new SendBotQueryInput();
        input.bot_username = this.botInfo.username;
        // Only follow-up pages carry a start id; an empty or null id sends none.
        if (start_id != null && !start_id.isEmpty())
            input.start_id = start_id;

        // a latitude of -1000 marks a location that could not be obtained
        if (botInfo.request_location != CheckBotQueryOutput.RequestLocationType.None && currentLocation != null && currentLocation.getLatitude() != -1000.0) {
            // Coordinates are passed through AndroidUtilities.toCoordinate before sending; the
            // -1000 marker is never sent.
            input.location = new LocationObject();
            input.location.latitude = AndroidUtilities.toCoordinate(currentLocation.getLatitude());
            input.location.longitude = AndroidUtilities.toCoordinate(currentLocation.getLongitude());
        }

        input.query = query;


        // onNext passes the data and onError passes a null response. In handleBotQueryResponse, a
        // null response with force true leads to one retry with force false.
        botSendDisposable = ApiMessangerClient.getInstance(accountId).sendBotQuery(input)
                .subscribeWith(new DisposableObserver<MessangerOutput<SendBotQueryOutput>>() {
                    @Override
                    public void onNext(@NotNull MessangerOutput<SendBotQueryOutput> output) {
                        delegate.run(output.data, null);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        delegate.run(null, e);
                    }

                    @Override
                    public void onComplete() {
                        // a finished request no longer blocks loadNextPage
                        dispose();
                    }
                });
    }

    /**
     * On API 23 and above without coarse location permission, it requests coarse and fine location
     * with code 2 and returns without starting the helper. With permission, the helper starts only
     * if the current bot still asks for location.
     */
    private void requestLocation() {
        if (host == null || host.getParentActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (host.getParentActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                host.getParentActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                return;
            }
        }
        CheckBotQueryOutput info = botInfo;
        if (info != null && info.request_location != CheckBotQueryOutput.RequestLocationType.None) {
            locationHelper.start();
        }
    }


    /**
     * Forwards the tapped inline result; the listener is dereferenced without a null check.
     */
    private void onResultSelected(MelvavioRefreshEvent view) {
        listener.onInlineResultChosen(view.getResult());
    }

    /**
     * The one-element array is shared with the cancel and dismiss callbacks, so the dismiss
     * callback can tell whether a button was pressed. Confirming also sets locationShared, so
     * later bots skip the dialog.
     */
    private void onLocationShareConfirmed(boolean[] accepted, CheckBotQueryOutput info, DialogInterface dialog, int which) {
        accepted[0] = true;
        if (info != null) {
            locationShared = true;
            requestLocation();
        }
    }

    /**
     * Cancel still sends the query, using the marker location instead of a real one.
     */
    private void onLocationShareCancelled(boolean[] accepted, DialogInterface dialog, int which) {
        accepted[0] = true;
        sendWithoutLocation();
    }

    /**
     * A dismissal with no button pressed, such as back or an outside tap, also sends without
     * location, so the query is not left waiting for a location that will never come.
     */
    private void onLocationDialogDismissed(boolean[] accepted, DialogInterface dialog) {
        if (!accepted[0]) {
            sendWithoutLocation();
        }
    }



    /**
     * Runs on the UI thread. A reply for a query other than botQuery is dropped. A failed forced
     * request is retried once with force false, and any other outcome clears the loading
     * indicator. A successful reply tags each result with the current bot, then either appends a
     * page or replaces the list, and clears every other result list.
     */
    private void handleBotQueryResponse(String query, boolean force, Object response, CheckBotQueryOutput info, String start_id) {
        if (!query.equals(botQuery)) {
            return;
        }
        if (force && response == null) {
            requestInlineResults(false, info, query, start_id);
        } else {
            if (listener != null) {
                listener.setLoading(false);
            }
        }

        if (response instanceof SendBotQueryOutput) {
            SendBotQueryOutput res = (SendBotQueryOutput) response;
            // Reads cache_timeout only when the request was not forced.
            int cacheTime;
            if (!force) {
                cacheTime = res.cache_timeout;
            }
            if (res.results == null) {
                res.results = new ArrayList<>();
            }
            if (res.results != null) {
                for (QueryResultObject result : res.results) {
                    result.botGuid = botInfo.bot_guid;
                    result.botUsername = botInfo.username;
                }
            }
            nextStartId = res.next_start_id;
            if (switchBot == null) {
                switchBot = res.switch_bot;
            }
            boolean added = false;
            // A non-empty start_id means a follow-up page, so results are appended and the first
            // page's presentation and preview type are kept.
            if (inlineResults != null && start_id.length() != 0) {
                inlineResults.addAll(res.results);
                added = true;
                if (res.results.isEmpty()) {
                    nextStartId = "";
                }
            } else {
                inlineResults = res.results;
                mediaPresentation = res.presentation == SendBotQueryOutput.PersentationType.Media;
                previewType = res.preview_type;
            }
            hashtagResults = null;
            memberResults = null;
            memberResultsByGuid = null;
            commandResults = null;
            emojiResults = null;
            commandDescriptions = null;
            commandBotInfos = null;
            // Appending notifies the previous last row, whose divider flag in onBindViewHolder
            // changes. With 10 results, a switch row (offset 1) and 5 new results, size is 15: row
            // 10 changes and 5 rows insert at 11.
            if (added) {
                int offset = switchBot != null ? 1 : 0;
                notifyItemChanged(inlineResults.size() - res.results.size() + offset - 1);
                notifyItemRangeInserted(inlineResults.size() - res.results.size() + offset, res.results.size());
            } else {
                notifyDataSetChanged();
            }
            // The list stays visible with no results if a switch button exists.
            listener.setListVisible(!inlineResults.isEmpty() || switchBot != null);
        }
    }

    /**
     * Hops to the UI thread before touching adapter state; the error object is not forwarded, so
     * the handler sees only a null response.
     */
    private void postBotQueryResponse(String query, boolean force, CheckBotQueryOutput info, String start_id, Object response, Object error) {
        AndroidUtilities.runOnUIThread(() -> handleBotQueryResponse(query, force, response, info, start_id));
    }

    /**
     * Used when location is denied or unavailable. Latitude -1000 makes requestInlineResults omit
     * the location field while still letting the request through. It only acts for bots that
     * request location.
     */
    private void sendWithoutLocation() {
        if (botInfo == null || botInfo.request_location == CheckBotQueryOutput.RequestLocationType.None) {
            return;
        }
        currentLocation = new Location("network");
        currentLocation.setLatitude(-1000.0);
        currentLocation.setLongitude(-1000.0);
        requestInlineResults(true, botInfo, botQuery, "");
    }

    /**
     * Takes a bot check result. Cancelling the location helper first also clears currentLocation
     * through the overridden cancel. A bot is kept only if it accepts queries and has a
     * placeholder. For a location-requesting bot, the query waits on the dialog or location
     * callbacks, because requestInlineResults returns early until a location exists.
     */
    private void applyBotInfo(CheckBotQueryOutput res) {
        locationHelper.cancel();
        if (res != null && res.accept_query && res.place_holder != null) {
            botInfo = res;
            // Results count as loaded only when the host already has chat info; setChatInfo
            // handles the later case.
            if (host != null && host.chatInfo != null) {
                botResultsLoaded = true;
            }
            if (res.request_location != CheckBotQueryOutput.RequestLocationType.None) {
                // A SendLocation request counts as consent, so no dialog is shown for it.
                locationShared = locationShared || res.request_location == CheckBotQueryOutput.RequestLocationType.SendLocation;
                if (!locationShared && host != null && host.getParentActivity() != null) {
                    // Ask whether the location may be shared with the bot.
                    CheckBotQueryOutput info = botInfo;
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getParentActivity());
                    builder.setTitle(StringResources.getString("ShareYouLocationTitle", R.string.ShareYouLocationTitle));
                    builder.setMessage(StringResources.getString("ShareYouLocationInline", R.string.ShareYouLocationInline));
                    // A single-element array lets the three lambdas share and change one flag.
                    boolean[] accepted = new boolean[1];
                    builder.setPositiveButton(StringResources.getString("OK", R.string.OK), (dialog, which) -> onLocationShareConfirmed(accepted, info, dialog, which));
                    builder.setNegativeButton(StringResources.getString("Cancel", R.string.Cancel), (dialog, which) -> onLocationShareCancelled(accepted, dialog, which));
                    // The dismiss listener is passed separately to showDialog and runs after
                    // either button, which is why the buttons mark accepted first.
                    host.showDialog(builder.create(), dialog -> onLocationDialogDismissed(accepted, dialog));
                } else {
                    requestLocation();
                }
            }
        } else {
            botInfo = null;
            botResultsLoaded = true;
        }
        // With no usable bot, waitingForBot stops the debounced run from checking the same
        // username again; otherwise loading starts and the first page is requested.
        if (botInfo == null) {
            waitingForBot = true;
        } else {
            if (listener != null) {
                listener.setLoading(true);
            }
            requestInlineResults(true, botInfo, botQuery, "");
        }
    }

    private void updateBotQuery(final String username, final String query) {
        if (botInfo != null && username != null && botInfo.username != null && botInfo.username.equals(username) && botQuery != null && botQuery.equals(query)) {
            return;
        }
        inlineResults = null;
        switchBot = null;
        notifyDataSetChanged();
        // With an active bot whose results are not marked loaded and valid input, it returns here
        // and leaves the pending state untouched.
        if (botInfo != null) {
            if (botResultsLoaded || username == null || query == null) {
                listener.setListVisible(false);
            } else {
                return;
            }
        }
        if (delayedSearch != null) {
            AndroidUtilities.cancelRunOnUIThread(delayedSearch);
            delayedSearch = null;
        }
        // && binds tighter than ||, so this resets on an empty username, or on a name that differs
        // from the last checked one.
        if (TextUtils.isEmpty(username) || botUsername != null && !botUsername.equals(username)) {
            if (botCheckDisposable != null) {
                botCheckDisposable.dispose();
            }
            if (botSendDisposable != null) {
                botSendDisposable.dispose();
            }
            botInfo = null;
            botResultsLoaded = true;
            botUsername = null;
            botQuery = null;
            locationHelper.cancel();
            waitingForBot = false;
            if (listener != null) {
                listener.setLoading(false);
            }
            // After the reset an empty username means the text no longer names a bot, so nothing
            // is scheduled.
            if (username == null || username.length() == 0) {
                return;
            }
        }
        if (query == null) {
            if (botSendDisposable != null) {
                botSendDisposable.dispose();
            }
            botQuery = null;
            if (listener != null) {
                listener.setLoading(false);
            }
            return;
        } else if (listener != null && botInfo != null) {
            listener.setLoading(true);
        }
        MessengerManager2.getInstance(accountId);
        botQuery = query;
        // Only the last keystroke within 400 ms reaches the server, because each call cancels the
        // previous runnable before posting a new one.
        AndroidUtilities.runOnUIThread(delayedSearch = new Runnable() {
            @Override
            public void run() {
                // A newer call has replaced delayedSearch, so this superseded run does nothing.
                if (delayedSearch != this) {
                    return;
                }
                delayedSearch = null;
                if (botInfo == null && !waitingForBot) {
                    botUsername = username;
                    CheckBotQueryInput input = new CheckBotQueryInput();
                    input.bot_username = botUsername;
                    botCheckDisposable = ApiMessangerClient.getInstance(accountId).checkBotQuery(input)
                            .subscribeWith(new DisposableObserver<MessangerOutput<CheckBotQueryOutput>>() {
                                @Override
                                public void onNext(@NotNull MessangerOutput<CheckBotQueryOutput> output) {
                                    // A reply is applied only if the user is still on the same
                                    // username. The checked name is copied into the result, so
                                    // later requests address the bot by the name that was checked.
                                    if (botUsername != null && botUsername.equals(username)) {
                                        output.data.username = input.bot_username;
                                        applyBotInfo(output.data);
                                    }
                                }

                                @Override
                                public void onError(@NotNull Throwable e) {
                                    if (botCheckDisposable != null) {
                                        botCheckDisposable.dispose();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (botCheckDisposable != null) {
                                        botCheckDisposable.dispose();
                                    }
                                }
                            });
                } else {
                    // A check already answered with no usable bot; no inline request is made.
                    if (waitingForBot) {
                        return;
                    }
                    requestInlineResults(true, botInfo, query, "");
                }
            }
        }, 400);
    }


    /**
     * Called as the list nears its end. A send still in flight (not disposed) blocks it;
     * onComplete disposes finished sends, so they stop blocking. It needs a non-empty nextStartId
     * plus a current bot and query.
     */
    public void loadNextPage() {
        if (botSendDisposable != null) {
            if (!botSendDisposable.isDisposed()) {
                return;
            }
        }
        if (nextStartId != null && nextStartId.length() != 0) {
            if (botInfo != null && botQuery != null) {
                requestInlineResults(true, botInfo, botQuery, nextStartId);
            }
        }
    }

    /**
     * Gets the whole composer text and the cursor position. After bot handling, the scan walks
     * back from the character before the cursor to the nearest trigger at a word start and
     * collects the text after it. The trigger picks the kind: @ mentions (type 0), # hashtags (1),
     * / commands (2), : emoji (3). search_all treats everything after the first character as a
     * mention search.
     */
    public void updateSuggestions(String query_, int position_, ArrayList<MessageItem> list, boolean search_all) {
        DisposableObserver<ContactsManager.MembersPage> memberSearchDisposableFinal = memberSearchDisposable;
        if (memberSearchDisposableFinal != null) {
            memberSearchDisposableFinal.dispose();
        }
        if (memberSearchDisposable != null) {
            memberSearchDisposable.dispose();
        }
        // Empty text resets bot state and hides the list.
        if (TextUtils.isEmpty(query_)) {
            updateBotQuery(null, null);
            listener.setListVisible(false);
            pendingQuery = null;
            return;
        }
        int start_ = query_.length() > 0 ? position_ - 1 : position_;
        pendingQuery = null;
        pendingSearchAll = search_all;
        boolean foundNonWordChar = false;
        int lastYIndex = -1;
        int type = -1;
        StringBuilder resultStr = new StringBuilder();
        // Inline bots are recognised only when the text starts with '@'. For "@gif cats", the
        // space at 4 gives username "gif" and query "cats". With no space yet, the name becomes ""
        // and bot state resets.
        if (!search_all && allowInlineBots && query_.charAt(0) == '@') {
            int index = query_.indexOf(' ');
            String username = null;
            String query = null;
            if (index > 0) {
                username = query_.substring(1, index);
                query = query_.substring(index + 1);
            } else {
                updateBotQuery(null, null);
            }
            if (username != null && username.length() >= 1) {
                // Characters after the first must be ASCII letters, digits or '_'; any other
                // character turns the name into "", which resets the bot.
                for (int a = 1; a < username.length(); a++) {
                    char ch = username.charAt(a);
                    if (!(ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch == '_')) {
                        username = "";
                        break;
                    }
                }
            } else {
                username = "";
            }
            updateBotQuery(username, query);
        } else {
            updateBotQuery(null, null);
        }
        // An active inline bot suppresses every other suggestion kind.
        if (botInfo != null) {
            return;
        }
        MessengerManager2.getInstance(accountId);

        if (search_all) {
            resultStr.append(query_.substring(1));
            queryStart = 0;
            queryEnd = resultStr.length();
            type = 0;
        } else {
            // The scan keeps going across spaces until it meets a trigger at a word start. For
            // "@jo hn" with the cursor at the end, it reaches '@' at 0 and searches "jo hn", which
            // feeds the full-name match below.
            for (int a = start_; a >= 0; a--) {
                // Skips indexes past the end of the text when the cursor position exceeds its
                // length.
                if (a >= query_.length()) {
                    continue;
                }
                char ch = query_.charAt(a);
                if (a == 0 || query_.charAt(a - 1) == ' ' || query_.charAt(a - 1) == '\n') {
                    if (ch == '@') {
                        // If mentions are off and this '@' is not at index 0 with inline bots
                        // allowed, no branch applies. The '@' is then kept as text and the scan
                        // continues left.
                        if (allowMentions || allowInlineBots && a == 0) {
                            // A mention in the middle of the text needs chat info. Without it, the
                            // query is saved for setChatInfo to rerun and the list is hidden.
                            if (chatInfo != null || a == 0) {
                                queryStart = a;
                                queryEnd = resultStr.length() + 1;
                                type = 0;
                                lastYIndex = a;
                            } else {
                                pendingQuery = query_;
                                pendingPosition = position_;
                                pendingList = list;
                                listener.setListVisible(false);
                                return;
                            }
                            break;
                        }
                    } else if (ch == '#') {
                        if (!hashtagManager.isSearching()) {
                            pendingQuery = query_;
                            pendingPosition = position_;
                            pendingList = list;
                            listener.setListVisible(false);
                            return;
                        } else {
                            queryStart = a;
                            queryEnd = resultStr.length() + 1;
                            resultStr.insert(0, ch);
                            type = 1;
                            break;
                        }
                    } else if (a == 0 && botInfoByUsername != null && ch == '/') {
                        queryStart = a;
                        queryEnd = resultStr.length() + 1;
                        type = 2;
                        break;
                    } else if (resultStr.length() > 0 && ch == ':') {
                        queryStart = a;
                        queryEnd = resultStr.length() + 1;
                        type = 3;
                        break;
                    }

                }
                // Records whether the token holds anything other than letters, digits or '_'; the
                // emoji branch shows nothing in that case.
                if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && ch != '_') {
                    foundNonWordChar = true;
                }
                resultStr.insert(0, ch);
            }
        }

        if (type == -1) {
            listener.setListVisible(false);
        } else if (type == 0) {
            // Suggested inline bots come first, only when '@' is at index 0: up to 5 whose
            // username starts with the text, or the first 5 for empty text. Their guids go into
            // filteredBots, so the same accounts are skipped among members.
            ArrayList<InChatMember> newResults = new ArrayList<>();
            String search = resultStr.toString().toLowerCase();
            boolean hasFullNameSearch = search.indexOf(' ') >= 0;
            ArrayList<InChatMember> filteredResult = new ArrayList<>();
            HashMap<String, InChatMember> filteredBots = new HashMap<>();
            HashMap<String, InChatMember> memberLookupMap = new HashMap<>();

            ArrayList<BotInfoObject> inlineBots = MessengerManager2.getInstance(accountId).inlineBots;
            int resultsCount = 0;
            if (lastYIndex == 0 && allowInlineBots && !search_all && !inlineBots.isEmpty()) {
                for (int a = 0; a < inlineBots.size(); a++) {
                    BotInfoObject inlineBot = inlineBots.get(a);
                    if (inlineBot != null && inlineBot.username != null && inlineBot.username.length() > 0 && (search.length() > 0 && inlineBot.username.toLowerCase().startsWith(search) || search.length() == 0)) {
                        filteredResult.add(inlineBot.toInChatMember());
                        filteredBots.put(inlineBot.bot_guid, inlineBot.toInChatMember());
                        resultsCount++;
                    }
                    if (resultsCount == 5) {
                        break;
                    }
                }
            }
            // Prefers the host's chat info over the one set on the adapter; it is only used to
            // decide on the server search below.
            MessengerManager2.ChatInfo typeToUse;
            if (host != null) {
                typeToUse = host.chatInfo;
            } else {
                typeToUse = chatInfo;
            }
            // With no member page fetched yet, the query is saved and loadMembers starts. The list
            // is still built and shown from whatever is already known.
            if (chatInfo != null && chatInfo.type == ChatObject.ChatType.Group) {
                if (chatMembers.isEmpty() && membersHasMore && membersCursor == null) {
                    pendingQuery = query_;
                    pendingSearchAll = search_all;
                    pendingPosition = position_;
                    listener.setListVisible(false);
                    loadMembers();
                }
            }
            // Skips the current user unless search_all is set, and skips members already shown as
            // bots. Empty text lists all non-deleted members. Otherwise a member matches by
            // username, first name or last name prefix, or by the joined full name when the text
            // holds a space. Matches are recorded for de-duplication.
            if (chatMembers != null) {
                for (int b = 0; b < chatMembers.size(); b++) {
                    InChatMember inChatMember = chatMembers.get(b);
                    if (inChatMember == null) {
                        continue;
                    }
                    if (!search_all && UserObject2.isUserSelf(accountId, inChatMember)) {
                        continue;
                    }
                    if (filteredBots.containsKey(inChatMember.member_guid)) {
                        continue;
                    }
                    if (search.length() == 0) {
                        if (!inChatMember.is_deleted) {
                            filteredResult.add(inChatMember);
                        }
                    } else if (inChatMember.username != null && inChatMember.username.length() > 0 && inChatMember.username.toLowerCase().startsWith(search)) {
                        filteredResult.add(inChatMember);
                        memberLookupMap.put(inChatMember.member_guid, inChatMember);
                    } else if (inChatMember.first_name != null && inChatMember.first_name.length() > 0 && inChatMember.first_name.toLowerCase().startsWith(search)) {
                        filteredResult.add(inChatMember);
                        memberLookupMap.put(inChatMember.member_guid, inChatMember);
                    } else if (inChatMember.last_name != null && inChatMember.last_name.length() > 0 && inChatMember.last_name.toLowerCase().startsWith(search)) {
                        filteredResult.add(inChatMember);
                        memberLookupMap.put(inChatMember.member_guid, inChatMember);
                    } else if (hasFullNameSearch) {
                        if (ContactsManager.joinNames(inChatMember.first_name, inChatMember.last_name).toLowerCase().startsWith(search)) {
                            filteredResult.add(inChatMember);
                            memberLookupMap.put(inChatMember.member_guid, inChatMember);
                        }
                    }
                }
            }
            hashtagResults = null;
            commandResults = null;
            commandDescriptions = null;
            commandBotInfos = null;
            emojiResults = null;
            memberResults = filteredResult;
            memberResultsByGuid = memberLookupMap;
            // When the server has more members (cursor set), it searches there after 200 ms. New
            // members not already listed are appended to the same list object shown now; the
            // current user is skipped unless showSelf is set.
            if (typeToUse != null) {
                if (typeToUse.type == ChatObject.ChatType.Group && membersHasMore && membersCursor != null) {
                    memberSearchDisposable = ContactsManager.getInstance(accountId).getGroupMentionList(typeToUse.type == ChatObject.ChatType.Group, typeToUse.guid, membersCursor, search)
                            .delay(200, TimeUnit.MILLISECONDS)
                            .observeOn(MainScheduler.mainThread())
                            .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                                @Override
                                public void onNext(ContactsManager.MembersPage page) {
                                    if (memberResultsByGuid != null && memberResults != null) {
                                        if (!page.inChatMembers.isEmpty()) {
                                            for (int i = 0; i < page.inChatMembers.size(); i++) {
                                                InChatMember inChatMember = page.inChatMembers.get(i);
                                                if (!memberResultsByGuid.containsKey(inChatMember.member_guid)
                                                        && (showSelf || !inChatMember.member_guid.equals(AppPreferences.getInstance(accountId).getCurrentUser().user_guid))) {
                                                    memberResults.add(inChatMember);
                                                }
                                            }
                                            notifyDataSetChanged();
                                            listener.setListVisible(!memberResults.isEmpty());
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    // Added to the shared container, so the owner disposing it also stops a
                    // pending search.
                    disposables.add(memberSearchDisposable);
                }
            }

            notifyDataSetChanged();
            listener.setListVisible(!filteredResult.isEmpty());
        } else if (type == 1) {
            // Hashtag titles from the helper are kept when they start with the lowercased "#..."
            // token; titles are compared as stored, without lowercasing.
            ArrayList<String> result = new ArrayList<>();
            String hashtagString = resultStr.toString().toLowerCase();
            ArrayList<SearchHelper.ResultItem> items = hashtagManager.getResultItems();
            for (int a = 0; a < items.size(); a++) {
                SearchHelper.ResultItem item = items.get(a);
                if (item == null) {
                    continue;
                }
                if (item.title != null && item.title.startsWith(hashtagString)) {
                    result.add(item.title);
                }
            }
            hashtagResults = result;
            memberResults = null;
            memberResultsByGuid = null;
            commandResults = null;
            commandDescriptions = null;
            commandBotInfos = null;
            emojiResults = null;
            notifyDataSetChanged();
            listener.setListVisible(!result.isEmpty());
        } else if (type == 2) {
            // Three lists are built in step, one entry per matching command across all bots:
            // "/command", its description, and the bot's info read from the database.
            // onBindViewHolder reads them by the same position.
            ArrayList<String> result = new ArrayList<String>();
            ArrayList<String> localCommands = new ArrayList<String>();
            ArrayList<BotInfoObject> infoObjects = new ArrayList<>();
            String toFind = resultStr.toString().toLowerCase();
            for (String key : botInfoByUsername.keySet()) {
                BotInfoObject info = botInfoByUsername.get(key);
                if (info == null || info.commands == null) {
                    continue;
                }
                for (int a = 0; a < info.commands.size(); a++) {
                    BotCommandObject botCommand = info.commands.get(a);
                    if (botCommand == null || botCommand.command == null) {
                        continue;
                    }
                    if (botCommand.command.toLowerCase().startsWith(toFind.toLowerCase())) {
                        result.add("/" + botCommand.command);
                        localCommands.add(botCommand.description);
                        infoObjects.add(DatabaseHelper.getInstance(accountId).getBotInfo(info.bot_guid));
                    }
                }
            }
            hashtagResults = null;
            memberResults = null;
            memberResultsByGuid = null;
            commandResults = result;
            emojiResults = null;
            commandDescriptions = localCommands;
            commandBotInfos = infoObjects;
            notifyDataSetChanged();
            listener.setListVisible(!result.isEmpty());
        } else if (type == 3) {
            // No emoji search runs here; the existing emojiResults are shown only if the token is
            // all word characters.
            if (!foundNonWordChar) {
                hashtagResults = null;
                memberResults = null;
                memberResultsByGuid = null;
                commandResults = null;
                commandDescriptions = null;
                commandBotInfos = null;
                notifyDataSetChanged();
                listener.setListVisible(emojiResults != null);
            } else {
                listener.setListVisible(false);
            }
        }
    }

    public void setBotInfos(HashMap<String, BotInfoObject> botInfos) {
        botInfoByUsername = botInfos;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * If a bot was waiting for chat info, it now marks results loaded and applies the bot again.
     * Any saved query is rerun against the new chat.
     */
    public void setChatInfo(MessengerManager2.ChatInfo chat) {
        chatInfo = chat;

        if (!botResultsLoaded && botInfo != null && host != null && chat != null) {
            botResultsLoaded = true;
            memberResults = null;
            notifyDataSetChanged();
            listener.setListVisible(false);
            applyBotInfo(botInfo);
        }
        if (pendingQuery != null) {
            updateSuggestions(pendingQuery, pendingPosition, pendingList, pendingSearchAll);
        }
    }

    /**
     * Takes effect from the next updateSuggestions call.
     */
    public void setAllowInlineBots(boolean value) {
        allowInlineBots = value;
    }

    public void setAllowMentions(boolean value) {
        allowMentions = value;
    }

    /**
     * The host supplies the activity for dialogs and permission checks, and the chat info used by
     * applyBotInfo and the member search.
     */
    public void setHost(HostFragment value) {
        host = value;
    }

    /**
     * A bot with results not yet loaded shows one loading row. Inline results add one row for a
     * switch button; otherwise the first non-null list in priority order gives the count.
     */
    @Override
    public int getItemCount() {
        if (botInfo != null && !botResultsLoaded) {
            return 1;
        }
        if (inlineResults != null) {
            return inlineResults.size() + (switchBot != null ? 1 : 0);
        } else if (memberResults != null) {
            return memberResults.size();
        } else if (hashtagResults != null) {
            return hashtagResults.size();
        } else if (commandResults != null) {
            return commandResults.size();
        } else if (emojiResults != null) {
            return emojiResults.size();
        } else {
            return 0;
        }
    }

    /**
     * 3 is the loading row and 2 the switch button at position 0. 1 is an inline result, and 0
     * covers member, hashtag, command and emoji rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (botInfo != null && !botResultsLoaded) {
            return 3;
        } else if (inlineResults != null) {
            if (position == 0 && switchBot != null) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Resets the helper's stored results and empties the current hashtag list in place, then hides
     * the list.
     */
    public void clearHashtags() {
        hashtagManager.resetResults();
        if (hashtagResults != null) {
            hashtagResults.clear();
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.setListVisible(false);
        }
    }

    /**
     * Starts a fetch only if none is running, no cursor is held, more members exist, and chat info
     * is set. Each page is appended, the cursor and has-more flag are updated, and the saved query
     * is rerun. With nothing saved, the rerun takes the empty-text path, which hides the list.
     */
    public void loadMembers() {
        if (membersLoadDisposable == null || membersLoadDisposable.isDisposed()) {
            if (!membersHasMore || membersCursor != null) {
                return;
            }
            if (chatInfo == null) {
                return;
            }

            membersLoadDisposable = ContactsManager.getInstance(accountId).getGroupMentionList(chatInfo.type == ChatObject.ChatType.Group, chatInfo.guid, membersCursor, null)
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<ContactsManager.MembersPage>() {
                        @Override
                        public void onNext(ContactsManager.MembersPage membersPage) {
                            chatMembers.addAll(membersPage.inChatMembers);
                            membersHasMore = membersPage.hasContinue;
                            membersCursor = membersPage.nextStartId;
                            updateSuggestions(pendingQuery, pendingPosition, pendingList, pendingSearchAll);
                        }

                        @Override
                        public void onError(Throwable e) {
                            membersLoadDisposable.dispose();
                        }

                        @Override
                        public void onComplete() {
                            membersLoadDisposable.dispose();
                        }
                    });
            disposables.add(membersLoadDisposable);
        }
    }

    public String getPlaceHolder() {
        return botInfo != null ? botInfo.place_holder : null;
    }

    public SwitchBotObject getSwitchBot() {
        return switchBot;
    }

    public CheckBotQueryOutput getBotInfo() {
        return botInfo;
    }

    /**
     * Maps an adapter position to its item: the switch button at 0 shifts inline indexes down by
     * one. Out-of-range positions return null. Emoji is checked before commands here, unlike in
     * getItemCount.
     */
    public Object getItemAt(int index) {
        if (inlineResults != null) {
            if (switchBot != null) {
                if (index == 0) {
                    return switchBot;
                }
                index--;
            }
            if (index < 0 || index >= inlineResults.size()) {
                return null;
            }
            return inlineResults.get(index);
        } else if (memberResults != null) {
            if (index < 0 || index >= memberResults.size()) {
                return null;
            }
            return memberResults.get(index);
        } else if (hashtagResults != null) {
            if (index < 0 || index >= hashtagResults.size()) {
                return null;
            }
            return hashtagResults.get(index);
        } else if (emojiResults != null) {
            if (index < 0 || index >= emojiResults.size()) {
                return null;
            }
            return emojiResults.get(index);
        } else if (commandResults != null) {
            if (index < 0 || index >= commandResults.size()) {
                return null;
            }
            // String.format("%s") returns the same command text, so both branches return the
            // "/command" string.
            if (commandBotInfos != null && (displayMode != 1 || chatInfo.type == ChatObject.ChatType.Bot)) {
                return String.format("%s", commandResults.get(index));
            } else {
                return commandResults.get(index);
            }
        }
        return null;
    }

    /**
     * This is a length, not an index: add it to getQueryStart to get the end of the token.
     */
    public int getQueryEnd() {
        return queryEnd;
    }

    public int getQueryStart() {
        return queryStart;
    }

    /**
     * True exactly while the single loading row is shown.
     */
    public boolean isBotResultsShown() {
        return botInfo != null && !botResultsLoaded;
    }

    public boolean hasCommandResults() {
        return commandResults != null;
    }

    public boolean hasInlineResults() {
        return inlineResults != null;
    }

    /**
     * The loading row needs no data. For inline rows, the position is shifted past the switch
     * button. The second flag is false only on the last result, and the third marks the first
     * result below a switch button in list mode.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 3) {
            TextView textView = (TextView) holder.itemView;
        } else if (inlineResults != null) {
            boolean switchBotObj = switchBot != null;
            if (holder.getItemViewType() == 2) {
                if (switchBotObj) {
                    ((BotSwitchTextView) holder.itemView).setText(switchBot.button_text);
                }
            } else {
                if (switchBotObj) {
                    position--;
                }
                ((MelvavioRefreshEvent) holder.itemView).bind(previewType, inlineResults.get(position), botInfo, mediaPresentation, position != inlineResults.size() - 1, switchBotObj && position == 0 && !mediaPresentation);
            }
        } else if (memberResults != null) {
            ((MentionItemView) holder.itemView).setUser(memberResults.get(position));
        } else if (hashtagResults != null) {
            ((MentionItemView) holder.itemView).setText(hashtagResults.get(position));
        } else if (emojiResults != null) {
            ((MentionItemView) holder.itemView).setEmojiSuggestion(emojiResults.get(position));
        } else if (commandResults != null) {
            ((MentionItemView) holder.itemView).bind(commandResults.get(position), commandDescriptions.get(position), commandBotInfos != null ? commandBotInfos.get(position) : null);
        }
    }

    /**
     * Members, inline results and emoji are not counted here.
     */
    public boolean hasSuggestions() {
        return (hashtagResults != null || commandResults != null);
    }

    public boolean isMediaPresentation() {
        return mediaPresentation;
    }

    /**
     * View types match getItemViewType. The default case builds the loading row: a grey 14 dip
     * text with 8 dp padding.
     */
    @Override
    public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = new MentionItemView(context);
                ((MentionItemView) view).setIsDarkTheme(darkTheme);
                break;
            case 1:
                view = new MelvavioRefreshEvent(context);
                ((MelvavioRefreshEvent) view).setDelegate(result -> onResultSelected(((MelvavioRefreshEvent) result)));
                break;
            case 2:
                view = new BotSwitchTextView(context);
                break;
            default:
                TextView textView = new TextView(context);
                view = textView;
                textView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText2"));
                break;
        }
        return new RecyclerView2.ItemHolder(view);
    }

    /**
     * Rows cannot be tapped while the bot's loading row is showing.
     */
    @Override
    public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
        return botInfo == null || botResultsLoaded;
    }

    /**
     * setListVisible and onInlineResultChosen are called without null checks in several places, so
     * the listener passed to the constructor must not be null.
     */
    public interface SuggestionsListener {
        void onInlineResultChosen(QueryResultObject result);

        void setLoading(boolean loading);

        void setListVisible(boolean visible);
    }
}
