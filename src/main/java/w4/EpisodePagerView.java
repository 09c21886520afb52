/*
 * Builds one full-size vertical RecyclerView in the constructor and hands it out through a getter.
 * The view only owns the list's placement; its adapter and scrolling come from whoever takes it
 * through the getter.
 */
package w4;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.entity.VodBriefMediaEntity;
import ir.jallavan.ui.ActionBar.BaseFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import vod.remote.dto.EpisodeEntity;

/**
 * The episodes row of the media detail screen: it holds the list of the season on show
 * (currentListView, which the screen scrolls together with its own list). The media payload of
 * this tree names no seasons, so no season list is filled yet and no episode is ever chosen
 * (the screen, the media and the choice callback are taken for when one is).
 */
public class EpisodePagerView extends FrameLayout {

    /**
     * It is final and created once, so the reference the screen holds stays valid for the view's
     * whole life.
     */
    private final RecyclerView currentListView;

    public EpisodePagerView(Context context, BaseFragment fragment, VodBriefMediaEntity media,
                            Function1<EpisodeEntity, Unit> onEpisodeSelected) {
        super(context);
        currentListView = new RecyclerView(context);
        // A LinearLayoutManager with its default vertical orientation; without a layout manager,
        // the RecyclerView lays out no rows.
        currentListView.setLayoutManager(new LinearLayoutManager(context));
        addView(currentListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The list of the season on show. */
    public RecyclerView getCurrentListView() {
        // Always returns the same instance, never a copy.
        return currentListView;
    }
}
