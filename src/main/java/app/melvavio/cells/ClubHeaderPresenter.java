/*
 * Binds a club header cell that shows a score and a rank. The holder looks up its two text views
 * once when the row is inflated, and each bind writes the item's values into them under fixed
 * labels.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.ClubHeaderItem;
import presenter.PresenterItem;

public class ClubHeaderPresenter extends PresenterItem<ClubHeaderItem, ClubHeaderPresenter.ClubHeaderHolder> {
    public ClubHeaderPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final ClubHeaderHolder holder, final ClubHeaderItem item) {
        super.onBindViewHolder(holder, item);
        // The label and the value are joined by a newline, so each view shows two lines; a score
        // of 120 shows the label above 120.
        holder.scoreView.setText("امتیاز\n" + item.score);
        holder.rankView.setText("رتبه\n" + item.rank);
    }

    @Override
    public ClubHeaderHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_header, parent, false);
        ClubHeaderHolder vh = new ClubHeaderHolder(view);
        return vh;
    }

    public static class ClubHeaderHolder extends BaseViewHolder<ClubHeaderItem> {
        public TextView scoreView;
        public TextView rankView;

        public ClubHeaderHolder(final View itemView) {
            super(itemView);
            // These lookups run once per inflated row, and every later bind reuses the stored
            // references.
            rankView = (TextView) itemView.findViewById(R.id.textViewUserRank);
            scoreView = (TextView) itemView.findViewById(R.id.textViewUserScore);
        }
    }

}
