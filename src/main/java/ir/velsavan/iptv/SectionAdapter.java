/*
 * Presents course sections as rows. onCreateViewHolder inflates a section row, its holder caches
 * the title view, and onBindViewHolder writes the section's title after the base bind.
 */
package ir.velsavan.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.SectionObject;
import presenter.PresenterItem;

public class SectionAdapter extends PresenterItem<SectionObject, SectionAdapter.SectionHolder> {

    public SectionAdapter(Context context) {
        super(context);
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_course_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, SectionObject messageObject) {
        super.onBindViewHolder(holder, messageObject);
        // Only section_title is shown; no other part of the SectionObject reaches the row.
        holder.titleView.setText(messageObject.section_title);
    }

    public static class SectionHolder extends PresenterItem.BaseViewHolder<SectionObject> {
        TextView titleView;

        public SectionHolder(View itemView) {
            super(itemView);
            // The title view is looked up once per holder, so rebinding a recycled row reuses it
            // without searching again.
            titleView = itemView.findViewById(R.id.textView);
            LinearLayout container = itemView.findViewById(R.id.linearLayout);
        }
    }

}
