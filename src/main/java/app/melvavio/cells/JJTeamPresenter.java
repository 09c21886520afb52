/*
 * Binds a team row that shows a name and a flag image, and highlights the row when the item is
 * marked selected. A null item is accepted: the name is blanked and the flag is replaced with a
 * transparent resource. The background is set on every bind, so the highlight follows the item
 * when rows are recycled.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.JJTeamObject;
import presenter.PresenterItem;

public class JJTeamPresenter extends PresenterItem<JJTeamObject, JJTeamPresenter.JJTeamHolder> {
    /**
     * This field is kept beside the context passed to the superclass, and the methods below read
     * this copy.
     */
    Context context;

    public JJTeamPresenter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final JJTeamHolder holder, final JJTeamObject item) {
        super.onBindViewHolder(holder, item);

        if (item != null) {
            holder.nameView.setText(item.getName());
            GlideImageHelper.loadFitCenterImage(context, holder.flagView, item.flag, R.color.transparent);
        } else {
            // Both views are cleared here because holders are reused. Without this, a null slot
            // would still show the previous team's name and flag.
            holder.nameView.setText("");
            GlideImageHelper.loadResourceNoAnimate(context, holder.flagView, R.color.transparent);
        }

        // Null items go to the else branch and get a transparent background, the same as
        // unselected teams.
        if(item != null && item.presenterIsSelected){
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.green_200));
        }else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

    }

    @Override
    public JJTeamHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.jj_team_row, parent, false);
        JJTeamHolder vh = new JJTeamHolder(view);
        return vh;
    }

    public class JJTeamHolder extends BaseViewHolder<JJTeamObject> {

        TextView nameView;
        ImageView flagView;

        public JJTeamHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            flagView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

}
