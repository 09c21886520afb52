/*
 * Lays out TV episodes as a timeline: each cell holds a 16:9 image and a text block on either side
 * of a line, and the sides swap by presenterPosition. createViewHolder fixes all sizes from
 * cellWidth, which the constructor computes once. bind sets the line offset, direction and texts,
 * plus a status line showing duration, start time with an optional weekday, or a fixed label for
 * playing items. The context must be an Activity, since the constructor casts it.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.TvEpisodeObjectAbs;
import presenter.PresenterItem;

import java.util.Calendar;

public class TvEpisodeAdapter extends PresenterItem<TvEpisodeObjectAbs, TvEpisodeAdapter.TvEpisodeViewHolder> {

    /**
     * Cell width in pixels: the screen width, capped at dp(800).
     */
    public float cellWidth = 0;
    public TvEpisodeAdapter(Context context) {
        super(context);
        cellWidth = Math.min(ScreenUtils.getScreenWidth((Activity)context),AndroidUtilities.dp(800));
    }

    @Override
    public void bind(TvEpisodeViewHolder holder, TvEpisodeObjectAbs item) {
        super.bind(holder, item);

        // The first cell's vertical line starts halfway down the frame, so the timeline begins at
        // its centre. Other cells reset the margin to zero because views are reused.
        if (item.presenterPosition==0){
            ((FrameLayout.LayoutParams) holder.lineVertical.getLayoutParams()).setMargins(0,holder.frame.getLayoutParams().height/2,0,0);
        }else {
            ((FrameLayout.LayoutParams) holder.lineVertical.getLayoutParams()).setMargins(0,0,0,0);
        }
        // Even positions lay the frame out right-to-left with right-aligned text and odd ones
        // left-to-right, so image and text swap sides on each row.
        if (item.presenterPosition %2==0){
            holder.frame.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.titleView.setGravity(Gravity.RIGHT);
            holder.durationView.setGravity(Gravity.RIGHT);
            holder.channelView.setGravity(Gravity.RIGHT);
        }else {
            holder.frame.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.titleView.setGravity(Gravity.LEFT);
            holder.durationView.setGravity(Gravity.LEFT);
            holder.channelView.setGravity(Gravity.LEFT);
        }
        GlideImageHelper.loadRoundedImageWithPlaceholder(context, holder.imageView, item.image_url, R.drawable.shape_gray_700);
        holder.titleView.setText(item.name);
        holder.channelView.setText(item.channel);
        // Duration text and grey colour are set on every bind, so a reused cell loses any earlier
        // start time or accent colour before the status checks below override them.
        holder.durationView.setText(NumberFormatter.format(item.duration) + " دقیقه");
        holder.durationView.setTextColor(context.getResources().getColor(R.color.grey_700));
        // Future and archived episodes show the start time instead, with the weekday added when it
        // falls on a different local day from item.current_time. Any other status besides playing
        // keeps the duration.
        if (item.getStatusType()== TvEpisodeObjectAbs.StatusType.future||item.getStatusType()== TvEpisodeObjectAbs.StatusType.archive){
            if (isSameDay(item.start_time, item.current_time)){
                holder.durationView.setText(item.getStartTimeString());
            }else {
                holder.durationView.setText(item.getStartTimeString()+" "+weekDayName(item.start_time));
            }
        }else if (item.getStatusType()== TvEpisodeObjectAbs.StatusType.playing){
            holder.durationView.setText("در حال پخش");
            holder.durationView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public TvEpisodeViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_tv_episode, parent, false);
        TvEpisodeViewHolder viewHolder = new TvEpisodeViewHolder(view);

        // Text block and image each get half the cell minus dp(32). Example: cellWidth 1080 and
        // dp(32) = 96 give 444 px, so the image is 249 px tall.
        viewHolder.textContainer.getLayoutParams().width = (int) (cellWidth / 2) - AndroidUtilities.dp(32) ;
        viewHolder.imageView.getLayoutParams().width = (int) (cellWidth /2) - AndroidUtilities.dp(32);
        // Image height is 9/16 of its width. The horizontal line set next spans from a quarter to
        // a half of the cell width, measured from the start edge.
        viewHolder.imageView.getLayoutParams().height = (int) (viewHolder.imageView.getLayoutParams().width * 9f/16f);

        ((FrameLayout.LayoutParams)viewHolder.lineHorizontal.getLayoutParams()).setMarginStart((int) (cellWidth /4));
        ((FrameLayout.LayoutParams)viewHolder.lineHorizontal.getLayoutParams()).setMarginEnd((int) (cellWidth /2));

        // The frame is the image height plus dp(16), but at least dp(72). With the example above,
        // 249.75 + 48 gives 297 px, above the 216 px floor.
        viewHolder.frame.getLayoutParams().height = (int) Math.max((viewHolder.imageView.getLayoutParams().width * 9f/16f)+AndroidUtilities.dp(16), AndroidUtilities.dp(72));
        viewHolder.frame.getLayoutParams().width = (int) cellWidth;
        // Matches the frame height; bind shortens the line on the first cell by moving its top
        // down.
        viewHolder.lineVertical.getLayoutParams().height = viewHolder.frame.getLayoutParams().height;
        return viewHolder;
    }

    /** Persian weekday names by Calendar.DAY_OF_WEEK (1 is Sunday). */
    private static final String[] WEEK_DAYS = {"", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    /** Whether two times (seconds) fall on the same local day. */
    static boolean isSameDay(long first, long second) {
        // Both calendars use the default time zone, so the result depends on the device's zone.
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first * 1000);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second * 1000);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The weekday of a time (seconds), in Persian. */
    static String weekDayName(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        // Element 0 is empty padding that DAY_OF_WEEK never selects.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public static class TvEpisodeViewHolder extends PresenterItem.BaseViewHolder<TvEpisodeObjectAbs> {
        ImageView imageView;
        TextView titleView;
        TextView durationView;
        View frame;
        TextView channelView;
        View textContainer;
        View lineHorizontal;
        View lineVertical;
        public TvEpisodeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textView1);
            durationView = view.findViewById(R.id.textView2);
            channelView = view.findViewById(R.id.textView3);
            imageView = view.findViewById(R.id.imageView);
            lineHorizontal = view.findViewById(R.id.viewLineHorizontal);
            lineVertical = view.findViewById(R.id.viewLineVertical);
            textContainer = view.findViewById(R.id.textViewContainer);
            frame = view.findViewById(R.id.frameLayout);
        }
    }

}
