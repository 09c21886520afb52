/*
 * Binds a separator row whose single line view is colored from the item, falling back to grey when
 * the item gives no color.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.LineItem;
import presenter.PresenterItem;

public class LinePresenter extends PresenterItem<LineItem, LinePresenter.LineHolder> {
    Context context;

    public LinePresenter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final LineHolder holder, final LineItem item) {
        super.onBindViewHolder(holder, item);

        // item.color holds a color resource id rather than an ARGB value, because it is resolved
        // through getResources().getColor. Zero counts as unset, so a LineItem whose color is 0
        // draws grey_500.
        if(item.color!=0){
            holder.lineView.setBackgroundColor(context.getResources().getColor(item.color));
        }else {
            holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.grey_500));
        }

    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.line_row, parent, false);
        LineHolder vh = new LineHolder(view);
        return vh;
    }

    public class LineHolder extends BaseViewHolder<LineItem> {
        public View lineView;

        public LineHolder(final View itemView) {
            super(itemView);
            lineView = (View) itemView.findViewById(R.id.line);
        }
    }

}
