/*
 * initViews puts a scroll view of results at index 0 of bodyLayout. search() first calls
 * resetList, which disposes the last subscription, empties the rows and hides the message views.
 * It then sends view_tag, search_source and the text, and keeps the new subscription. The reply's
 * data is turned into a Gson tree: each element of its "items" array becomes a title row, and no
 * rows means the empty view. Any error shows the error view. onFragmentDestroy also calls
 * resetList, so a reply that arrives after the page is gone is dropped.
 */
package ir.velsavan.iptv.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.model.ListInput;

/**
 * A search page over one server list (named by the search tab's view_tag): search(text) asks the
 * server's searchQuery for the list's items matching the text and shows their titles, one row
 * each; resetList empties it. Embedded pages (isEmbedded) live inside the search screen's pager.
 */
public class ListSearchFragment extends PresenterFragment {

    /**
     * May be null; the search then sends view_tag and search_source as JSON null.
     */
    private final ListInput listInput;
    /** Set when the page is shown inside another screen rather than on its own. */
    public boolean isEmbedded;
    private LinearLayout resultsLayout;
    /**
     * The subscription of the latest search; disposing it drops that search's reply.
     */
    private Disposable searchDisposable;

    public ListSearchFragment(ListInput listInput) {
        this.listInput = listInput;
        // The action bar is hidden from the constructor on, before any view is built.
        hideActionBar = true;
    }

    @Override
    protected void initViews() {
        ScrollView scrollView = new ScrollView(context);
        resultsLayout = new LinearLayout(context);
        resultsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(resultsLayout);
        // Inserted at index 0, ahead of bodyLayout's other children.
        bodyLayout.addView(scrollView, 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    /** Empties the list and drops a search still running. */
    public void resetList() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        // resultsLayout is null before initViews, so resetList can run before any view exists.
        if (resultsLayout != null) {
            resultsLayout.removeAllViews();
        }
        hideMessageViews();
    }

    /**
     * Searches the list for text. The call goes as "searchQuery" through the client's raw entry
     * point, with the list's view_tag and search_source; the reply's items are shown by title,
     * and no items show the empty view.
     */
    public void search(String text) {
        // Resetting first means a slower earlier search can no longer add its rows to these
        // results.
        resetList();
        JsonObject input = new JsonObject();
        input.addProperty("view_tag", listInput != null ? listInput.view_tag : null);
        input.addProperty("search_source", listInput != null ? listInput.search_source : null);
        input.addProperty("search_text", text);
        searchDisposable = getApi().searchQuery(input).subscribe(output -> {
            // output.data is turned into a Gson tree whatever its runtime type, so only its JSON
            // shape matters.
            JsonElement data = ApplicationLoader.getGson().toJsonTree(output.data);
            int count = 0;
            // Unless data is an object with an "items" key, count stays 0 and the empty view is
            // shown.
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("items")) {
                for (JsonElement element : data.getAsJsonObject().getAsJsonArray("items")) {
                    JsonElement title = element.getAsJsonObject().get("title");
                    // A missing or null title still adds a row, with empty text. For items
                    // [{"title":"A"}, {}] the rows are "A" and "", and count is 2.
                    addRow(title != null && !title.isJsonNull() ? title.getAsString() : "");
                    count++;
                }
            }
            if (count == 0) {
                showEmptyView();
            }
        }, error -> showErrorView());
    }

    private void addRow(String title) {
        // Guards a reply that arrives before initViews has built resultsLayout.
        if (resultsLayout == null) {
            return;
        }
        TextView row = new TextView(context);
        row.setText(title);
        int padding = AndroidUtilities.dp(16);
        // 16 dp on the sides and 8 dp above and below.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        resultsLayout.addView(row);
    }

    @Override
    public void onFragmentDestroy() {
        // resetList runs before the parent's destroy, so a search still running is disposed first.
        resetList();
        super.onFragmentDestroy();
    }
}
