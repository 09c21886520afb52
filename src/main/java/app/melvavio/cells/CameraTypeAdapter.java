/*
 * Builds each cell in code rather than from a layout. The cell is a FrameLayout holding a single
 * white, 14 dp, bold-font text view that shows the item's name. onCreateViewHolder creates these
 * views and stores them on the holder, and onBindViewHolder only updates the text.
 */
package app.melvavio.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.MelvavioCameraTypeItem;

import presenter.PresenterItem;

public class CameraTypeAdapter extends PresenterItem<MelvavioCameraTypeItem, CameraTypeAdapter.CameraTypeHolder> {

    public CameraTypeAdapter(Context context) {
        super(context);
    }


    @Override
    public void onBindViewHolder(CameraTypeHolder holder, MelvavioCameraTypeItem item) {
        super.onBindViewHolder(holder, item);
        holder.textView.setText(item.getName());
    }

    @Override
    public CameraTypeHolder onCreateViewHolder(ViewGroup parentView) {
        FrameLayout layout = new FrameLayout(context);
        // The holder is created before its fields exist, because its constructor looks nothing up.
        // layout and textView are assigned on the next lines and must be set before any bind.
        CameraTypeHolder holder = new CameraTypeHolder(layout);
        layout.setTag(holder);

        holder.layout = layout;
        holder.textView = new TextView(context);

        // Setup the text view
        holder.textView.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebbold.ttf"));
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        holder.textView.setTextColor(Color.WHITE);
        holder.textView.setGravity(Gravity.CENTER_VERTICAL);
        // Adds 8 dp of padding on each side; the text is vertically centred across the full height
        // of the cell.
        holder.textView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        holder.layout.addView(holder.textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Uses RecyclerView params so that the width wraps the text and the height fills the
        // parent row.
        holder.layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return holder;
    }

    public static class CameraTypeHolder extends BaseViewHolder<MelvavioCameraTypeItem> {

        public FrameLayout layout;
        public TextView textView;

        public CameraTypeHolder(final View view) {
            super(view);
        }
    }


}
