/*
 * Shows a list of hashtags or of profiles from MessangerApi, chosen by the type given at
 * construction, and reloads it as the user's query changes. Callers set currentQuery and call
 * scheduleSearch, which posts searchRunnable on the handler to fire after one second. That runs
 * search, which ignores a query equal to lastQuery, loads the default hashtag list for an empty
 * query and otherwise starts a profile or hashtag search. Each request shows the progress view,
 * and its callback fills the shared items list behind the adapter and then shows the empty or
 * error view. Starting a request cancels the earlier call of the same kind, and the onSuccess and
 * onFailure callbacks of a cancelled call return early.
 */
package ir.velsavan.iptv.fragment;

import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.cells.InstaHashTagBuilder;
import app.melvavio.cells.InstaProfileAdapter;
import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.SpanUtils;
import ir.velsavan.iptv.model.InstaGetHashTagsOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.InstaHashTagObject;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import actions.ActionHandler;
import presenter.PresenterRegistry;
import adapters.PresenterAdapter;
import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;

import retrofit2.Call;

public class InstaSearchFragment extends PresenterFragment {

    /**
     * Fixed at construction; selects which API search runs, whether a default list exists, and the
     * image and text of the empty view.
     */
    public TypeEnum type;
    /**
     * The last query that search acted on; a query equal to it does nothing. It starts as null, so
     * the first search("") still loads the default list.
     */
    public String lastQuery;
    /**
     * Read only when the delayed search fires, so callers set it before scheduleSearch. A null
     * value makes search return at once.
     */
    public String currentQuery;
    /**
     * Handler() binds to the Looper of the thread that builds the fragment; it only carries the
     * delayed searchRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Held so that a new request can cancel the previous one of the same kind.
     */
    private Call<MessangerOutput<InstaGetProfilesOutput>> profilesCall = null;
    private Call<MessangerOutput<InstaGetHashTagsOutput>> hashTagSearchCall = null;
    private Call<MessangerOutput<InstaGetHashTagsOutput>> hashTagListCall = null;

    public InstaSearchFragment(TypeEnum type) {

        this.type = type;
        fragmentName = "InstaSearchFragment";
    }

    public enum TypeEnum {
        hashTag, profile
    }

    ;

    /**
     * A single shared instance, so removeCallbacks in cancelPendingSearch can find and drop a
     * pending post.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            runPendingSearch();
        }
    };

    /**
     * Cancels both hashtag calls, so neither an earlier search nor the default list can fill the
     * list after this one. Every '#' is removed, so "#tehran" is sent as "tehran" and "a#b" as
     * "ab"; at most 50 results are asked for.
     */
    private void searchHashTags(String query) {
        if (hashTagSearchCall != null) {
            hashTagSearchCall.cancel();
        }
        if (hashTagListCall != null) {
            hashTagListCall.cancel();
        }

        items.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);

        InstaGetListInput input = new InstaGetListInput();
        input.content = query.replace("#", "");
        input.limit = 50;
        hashTagSearchCall = MessangerApi.getInstance(currentAccount).searchHashTags(input, new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object o) {
                // A reply to a call that a newer request cancelled is dropped here, so it cannot
                // replace the newer results.
                if (call.isCanceled()) {
                    return;
                }

                // Clears again before adding, so the list holds only this reply's hashtags.
                items.clear();
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.INVISIBLE);
                InstaGetHashTagsOutput output = (InstaGetHashTagsOutput) o;
                if (output != null) {
                    if (output.hash_tags != null && output.hash_tags.size() > 0) {
                        items.addAll(output.hash_tags);
                        adapter.notifyDataSetChanged();
                    }
                }
                // A null output, a null hash_tags list and an empty one all end here with the
                // empty view.
                if (items.size() <= 0) {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                progressView.setVisibility(View.INVISIBLE);
                // The list was cleared when the request started, so in the usual case the error
                // view replaces an empty list.
                if (items.size() <= 0) {
                    showErrorView();
                }
            }

            // An error result from the API is handled like a transport failure: progress is hidden
            // and the error view is shown if there are no rows.
            @Override
            public void onApiError(MessangerOutput output) {
                progressView.setVisibility(View.INVISIBLE);
                if (items.size() <= 0) {
                    showErrorView();
                }
            }
        });
    }

    private void searchProfiles(String query) {
        if (profilesCall != null) {
            profilesCall.cancel();
        }

        items.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);

        InstaGetListInput input = new InstaGetListInput();
        input.username = query.replace("@", "");
        input.limit = 50;
        profilesCall = MessangerApi.getInstance(currentAccount).searchProfiles(input, new MessangerApi.MessangerCallback() {

            @Override
            public void onSuccess(Call call, Object o) {
                if (call.isCanceled()) {
                    return;
                }
                items.clear();
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.INVISIBLE);
                InstaGetProfilesOutput output = (InstaGetProfilesOutput) o;
                if (output != null) {
                    if (output.profiles != null && output.profiles.size() > 0) {
                        items.addAll(output.profiles);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (items.size() <= 0) {
                    showEmptyView();
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                progressView.setVisibility(View.INVISIBLE);
                if (items.size() <= 0) {
                    showErrorView();
                }
            }

            @Override
            public void onApiError(MessangerOutput output) {
                progressView.setVisibility(View.INVISIBLE);
                if (items.size() <= 0) {
                    showErrorView();
                }
            }
        });
    }

    /**
     * The default list for an empty query in hashTag mode. It cancels a running hashtag search,
     * but it does not clear items when the request starts, so old rows stay visible until the
     * reply replaces them.
     */
    private void loadHashTagList() {
        if (hashTagSearchCall != null) {
            hashTagSearchCall.cancel();
        }
        emptyView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);

        InstaGetListInput input = new InstaGetListInput();
        input.limit = 50;
        hashTagListCall = MessangerApi.getInstance(currentAccount).getHashTagList(input, new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object o) {
                // Progress is hidden before the cancellation check, so even a cancelled call hides
                // it.
                progressView.setVisibility(View.INVISIBLE);
                if (call.isCanceled()) {
                    return;
                }
                items.clear();
                adapter.notifyDataSetChanged();
                // Unlike the searches, an empty reply here shows no empty view; it just leaves the
                // list empty.
                InstaGetHashTagsOutput output = (InstaGetHashTagsOutput) o;
                if (output != null) {
                    if (output.hash_tags != null && output.hash_tags.size() > 0) {
                        items.addAll(output.hash_tags);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                progressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onApiError(MessangerOutput output) {
                progressView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Profile mode has no default list, so an empty query leaves the current rows untouched.
     */
    private void loadInitialData() {
        if (type == TypeEnum.hashTag) {
            loadHashTagList();
        }
    }

    /**
     * Only removes a not-yet-fired search; calls already sent to the API keep running.
     */
    public void cancelPendingSearch() {
        handler.removeCallbacks(searchRunnable);
    }

    public void runPendingSearch() {
        search(currentQuery);
    }

    /**
     * Example: with lastQuery "ab", search("ab") does nothing, search("abc") sets lastQuery and
     * runs the type's search, and a later search("") loads the default list in hashTag mode.
     */
    public void search(String trim) {
        if (trim == null)
            return;
        if (trim.equals("")) {
            if (!trim.equals(lastQuery)) {
                lastQuery = trim;
                loadInitialData();
            }

        } else if (!trim.equals("")) {
            if (!trim.equals(lastQuery)) {
                lastQuery = trim;
                if (type == TypeEnum.profile) {
                    searchProfiles(trim);
                } else if (type == TypeEnum.hashTag) {
                    searchHashTags(trim);
                }
            }

        }
    }

    /**
     * Delays the search by 1000 ms. A second call without cancelPendingSearch posts the runnable
     * twice, so onResumeSearch cancels first.
     */
    public void scheduleSearch() {
        handler.postDelayed(searchRunnable, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending search so it cannot fire after the view is gone.
        cancelPendingSearch();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupList();
        // Kept hidden until a request starts.
        progressView.setVisibility(View.INVISIBLE);
        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.backgroundColorGrey));

        // Builds the two insta row types here and hands every other type to the shared
        // PresenterRegistry.
        PresenterItemFactory presenterFactory = new PresenterItemFactory() {
            @Override
            public PresenterItem create(PresenterItemType presenterItemType) {
                if (presenterItemType == PresenterItemType.instaHashTag) {
                    return new InstaHashTagBuilder(context);
                } else if (presenterItemType == PresenterItemType.instaProfile) {
                    // Profile rows here only open the profile; this presenter draws no follow button.
                    InstaProfileAdapter instaProfileBuilder = new InstaProfileAdapter(context);
                    return instaProfileBuilder;
                } else {
                    return PresenterRegistry.getInstance(context).create(presenterItemType);
                }
            }
        };
        // A hashtag row opens by its content text; a profile row opens only while
        // ApplicationLoader.mainActivity is set.
        PresenterItemClickListener clickListener = new PresenterItemClickListener() {
            @Override
            public void onItemClick(PresenterItem.BaseViewHolder holder) {
                if (holder.item.getPresenterType() == PresenterItemType.instaHashTag) {
                    new ActionHandler().openHashTag(((InstaHashTagObject) holder.item).content);
                } else if (holder.item.getPresenterType() == PresenterItemType.instaProfile) {
                    if (ApplicationLoader.mainActivity != null)
                        new ActionHandler().openProfile((InstaProfileObject) holder.item);

                }
            }
        };
        // The adapter wraps the same items list that the callbacks clear and fill, so they only
        // need to call notifyDataSetChanged.
        adapter = new PresenterAdapter(context, items, presenterFactory, clickListener, null);

        recyclerView.setAdapter(adapter);
        // In hashTag mode the default list loads at once, before any query is typed.
        loadInitialData();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_just_recycler;
    }

    /**
     * Resetting lastQuery to "" makes a non-empty currentQuery run again even if it is unchanged,
     * while an empty one now counts as already shown. The one-second timer is then restarted.
     */
    @Override
    public void onResumeSearch() {
        super.onResumeSearch();
        lastQuery = "";
        cancelPendingSearch();
        scheduleSearch();
    }

    /**
     * Picks the image and message by type and fixes the image at 140dp square before the base
     * class shows the view.
     */
    @Override
    protected void showEmptyView() {

        emptyView.setVisibility(View.INVISIBLE);

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.imageView);
            TextView textView = (TextView) emptyView.findViewById(R.id.textView);
            TextView button = (TextView) emptyView.findViewById(R.id.button);
            imageView.getLayoutParams().width = AndroidUtilities.dp(140.0f);
            imageView.getLayoutParams().height = AndroidUtilities.dp(140.0f);

            SpannableString spannable = new SpannableString("");
            if (type == TypeEnum.profile) {
                imageView.setImageResource(R.drawable.no_profile);
                spannable = SpanUtils.getColoredText("کاربری با این نام کاربری یافت نشد", context.getResources().getColor(R.color.grey_700));
            } else if (type == TypeEnum.hashTag) {
                imageView.setImageResource(R.drawable.no_hash_tag);
                spannable = SpanUtils.getColoredText("هشتگ مورد نظر یافت نشد", context.getResources().getColor(R.color.grey_700));
            }
            textView.setText(spannable);
        }
        super.showEmptyView();
    }

}
