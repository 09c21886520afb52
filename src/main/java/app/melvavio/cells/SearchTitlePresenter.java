/*
 * Binds a search title row that shows one text from the item. The holder finds its text view once
 * at inflation, and each bind only sets the text.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.SearchTitleObject;
import presenter.PresenterItem;

public class SearchTitlePresenter extends PresenterItem<SearchTitleObject, SearchTitlePresenter.SearchTitleHolder> {
    public SearchTitlePresenter(Context context) {
        super(context);

    }


    @Override
    public void onBindViewHolder(final SearchTitleHolder holder, final SearchTitleObject item) {
        super.onBindViewHolder(holder, item);
        // A null text leaves the view showing nothing.
        holder.textView.setText(item.text);
    }

    @Override
    public SearchTitleHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_search_title, parent, false);
        SearchTitleHolder vh = new SearchTitleHolder(view);
        // The holder is also stored as the view's tag, so code that has only the row view can get
        // back to it.
        view.setTag(vh);
        return vh;
    }

    public static class SearchTitleHolder extends BaseViewHolder<SearchTitleObject> {

        TextView textView;

        public SearchTitleHolder(final View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

}
