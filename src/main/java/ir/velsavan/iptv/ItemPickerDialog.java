/*
 * Builds its whole view in code when the dialog is created, then starts one ListLoader request at
 * once. The loader's callback fills items with the full result and calls showRows, which rebuilds
 * the row views from items and the current filter; the search field's watcher also calls showRows
 * on every edit. A tap on a row hands that row's ListItem to the ItemCallback, then closes the
 * dialog when dismissOnSelect is set.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.ListLoader;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.ListInput;
import presenter.ListItem;

/**
 * A dialog that loads a list (ListLoader) and lets the user pick one of its rows; the pick goes
 * to an ItemCallback. With searchable a field above the rows filters them by title; with
 * dismissOnSelect the dialog closes itself after a pick (otherwise the callback closes it).
 */
public class ItemPickerDialog extends Dialog {

    private final ListInput listInput;
    private final String title;
    private final boolean searchable;
    private final ItemCallback itemCallback;
    private final boolean dismissOnSelect;
    /**
     * Every row the loader returned, unfiltered; showRows reads it but never changes it.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();
    private LinearLayout rows;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * The trimmed search text; an empty value shows every row.
     */
    private String filter = "";

    public ItemPickerDialog(Activity activity, ListInput listInput, String title, boolean searchable,
                            ItemCallback itemCallback, boolean dismissOnSelect) {
        super(activity);
        this.listInput = listInput;
        this.title = title;
        this.searchable = searchable;
        this.itemCallback = itemCallback;
        this.dismissOnSelect = dismissOnSelect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is given both to the window and to a text view at the top of the content.
        setTitle(title);
        int padding = AndroidUtilities.dp(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        root.addView(titleView);
        if (searchable) {
            EditText search = new EditText(getContext());
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so typing only spaces shows all rows again; the rows are rebuilt on
                    // every keystroke.
                    filter = s.toString().trim();
                    showRows();
                }
            });
            root.addView(search);
        }
        progressBar = new ProgressBar(getContext());
        root.addView(progressBar);
        messageView = new TextView(getContext());
        messageView.setVisibility(View.GONE);
        root.addView(messageView);
        ScrollView scroll = new ScrollView(getContext());
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        // Only the scroll area holds rows, so a long list scrolls while the title and the search
        // field stay in place.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Runs after every view exists, since both callbacks touch progressBar, messageView and
        // rows.
        load();
    }

    private void load() {
        new ListLoader().load(getContext(), listInput, new ListLoader.Callback() {
            @Override
            public void onResponse(ArrayList<? extends ListItem> list, GetListOutput output) {
                progressBar.setVisibility(View.GONE);
                // Cleared first so that the list holds only the rows of this response.
                items.clear();
                items.addAll(list);
                showRows();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the spinner goes and the error text shows; items stays empty, so no
                // rows are drawn.
                progressBar.setVisibility(View.GONE);
                messageView.setText(R.string.frag_load_error);
                messageView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showRows() {
        // All rows are dropped and made again from items, so what is shown always matches the
        // current filter.
        rows.removeAllViews();
        int padding = AndroidUtilities.dp(12);
        for (final ListItem item : items) {
            String text = item.getTitle() != null ? item.getTitle() : "";
            // A case-sensitive substring match on the title: the filter "ew" keeps "News" but
            // drops "NEWS". A row whose title is null is kept only while the filter is empty.
            if (!filter.isEmpty() && !text.contains(filter)) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs while the dialog is still showing; the dismiss after it
                    // happens only with dismissOnSelect.
                    itemCallback.onItemSelected(item);
                    if (dismissOnSelect) {
                        dismiss();
                    }
                }
            });
            rows.addView(row);
        }
        // Counting the drawn rows covers both an empty result and a filter that matches nothing,
        // and both show the same empty-list text.
        if (rows.getChildCount() == 0) {
            messageView.setText(R.string.content_list_empty);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }
}
