/*
 * Presents a search row whose holder exposes its EditText, and binding adds nothing beyond the
 * base presenter's handling. createViewHolder builds a holder without a list parent and attaches
 * the item to it directly.
 */
package ir.velsavan.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.ScreenUtils;
import presenter.ListItem;
import presenter.PresenterItem;

public class SearchAdapter extends PresenterItem<ListItem, SearchAdapter.SearchHolder> {

    public SearchAdapter(Context context) {
        super(context);
        ScreenUtils.dpToPx(context, 8f);
    }


    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_search, parent, false);
        return new SearchHolder(view);
    }

    /** A search row made on its own (outside a list), holding the item. */
    public SearchHolder createViewHolder(ListItem item) {
        // A null parent inflates the row with no root, so its XML layout params are dropped until
        // the view is added to a container.
        SearchHolder holder = onCreateViewHolder(null);
        holder.item = item;
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, ListItem messageObject) {
        // Only the base bind runs; the search field's content is left to whoever holds
        // searchField.
        super.onBindViewHolder(holder, messageObject);
    }

    public static class SearchHolder extends PresenterItem.BaseViewHolder<ListItem> {

        public EditText searchField;

        public SearchHolder(View itemView) {
            super(itemView);
            searchField = itemView.findViewById(R.id.editTextSearch);
        }
    }


}
