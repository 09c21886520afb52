/*
 * Adapts home page sections to a RecyclerView: each SectionItem is mapped to a numeric view type,
 * a matching card view is created and bound, and views are wired as they attach and detach
 * (parallax, countdowns, video player tracking, section listener callbacks). The videoViews list
 * holds the players of attached video cards and is what mute changes and playback stops act on.
 * Lifecycle events and two scroll listeners drive autoplay through a main-thread Handler and
 * delayed onSectionRemoved calls through scrollJob. onAttachedToRecyclerView must run first, since
 * it creates visibleTracker and visibleItemsAction; until then, pause and resume events do
 * nothing.
 */
package app.homepage.viewmodel

import kotlinx.coroutines.Dispatchers
import adapter.BaseListAdapter
import adapter.BaseViewHolder
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils
import app.home.section.PromotionBanner
import app.home.section.SectionItem
import app.home.section.VideoBanner
import app.services.card.CountdownView
import app.services.card.Lockable
import app.services.card.SectionBindable
import app.services.card.SectionCardView
import app.services.card.SectionCardView2
import app.services.card.SectionCardView3
import app.services.card.SectionListener
import app.services.card.ServiceSectionCard
import app.services.card.ServiceSectionCard2
import app.services.card.ServiceSectionView
import app.services.card.PredictionSectionView
import app.services.card.ServicesView
import ir.jallavan.services.domain.model.network.response.SectionDataType
import ir.jallavan.services.ui.homePage.homePageCells.CollectionListView
import ir.jallavan.services.ui.homePage.homePageCells.CollectionListWithBGView
import ir.velsavan.iptv.helper.GlideImageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import playerview.PlayerView2
import ui.DividerView
import video.VideoPlayerManager

/**
 * The lambdas passed positionally to BaseListAdapter are, in order, the view factory by type, a
 * DividerView factory, the binder, the item-to-type mapper, then onLoadMore and the diff callback.
 */
class HomePageAdapter(
    private val context: Context,
    private var lockAble: Lockable,
    lifecycle: Lifecycle,
    private val playerManager: VideoPlayerManager,
    onLoadMore: (position: Int) -> Boolean,
    private val onMuteButtonClicked: () -> Boolean,
    private val onGetAllServices: () -> SectionItem?
) : BaseListAdapter<SectionItem>(
    { parent, type ->
        when (type) {
            1 -> ServicesView(parent.context)
            2 -> SectionCardView(parent.context)
            3 -> SectionCardView3(parent.context)
            in 4..15 -> ServiceSectionCard(parent.context, type).apply {
                if (ServiceSectionCard.isVideoType(type)) {
                    // Only video-type cards get the mute listener, so a mute tap reaches the
                    // fragment through onMuteButtonClicked.
                    videoView?.setMuteButtonClickedListener { onMuteButtonClicked() }
                }
            }

            16, 17 -> SectionCardView2(parent.context, type)
            18 -> ServiceSectionView(parent.context)
            19 -> ServiceSectionCard2(parent.context)
            20 -> CollectionListView(parent.context)
            21 -> CollectionListWithBGView(parent.context)
            22 -> PredictionSectionView(parent.context)
            else -> throw Exception("Undefined ViewType: viewType is: $type")
        }
    },
    {
        // The divider is built from the adapter's context, not the parent's.
        DividerView(context)
    }, { item, type, itemView ->
        when (itemView) {
            is SectionBindable -> {
                // SectionBindable is tested first, so a view that is both SectionBindable and
                // ServicesView only gets bindItem.
                itemView.bindItem(item, type)
            }

            is ServicesView -> {
                // onGetAllServices is called on every bind of this view, not cached.
                itemView.bindSection(item, onGetAllServices())
            }
        }
    }, { item ->

        when (item.type) {
            SectionDataType.UserFavoriteServices -> 1
            SectionDataType.Ad -> 18
            SectionDataType.Container -> 19
            SectionDataType.Collection -> 20
            SectionDataType.Slider -> 21
            // AllServices maps to 0, which has no branch in the view factory above.
            SectionDataType.AllServices -> 0
            SectionDataType.Parallax -> 2
            SectionDataType.GroupVoiceChat -> 3
            SectionDataType.Prediction -> 22
            // Feed cards use 4 to 15. Having an expiration time beats having a description, and a
            // transparent section picks the slide variant; a video takes the odd type after its
            // image type. For example, an expiration time in a transparent section gives 12, and a
            // description alone gives 8 (9 with a video).
            SectionDataType.Feed -> {
                // A Feed item whose data is not a VideoBanner throws a ClassCastException here.
                val data = item.data as VideoBanner
                val sectionInfo = item.sectionInfo
                val isSlide = sectionInfo?.isTransparent == true
                val videoStep = if (data.video != null) 1 else 0
                val boolDescription = !data.description.isNullOrEmpty()
                videoStep + when {

                    data.expirationTime != null && isSlide -> 12
                    data.expirationTime != null -> 6

                    boolDescription && isSlide -> 14
                    boolDescription -> 8

                    isSlide -> 10
                    else -> 4
                }
            }

            SectionDataType.Banner -> {
                // The same cast rule holds for Banner items and PromotionBanner.
                val data = item.data as PromotionBanner
                when {
                    // 17 marks a banner with a countdown; the attach, detach and resume code start
                    // and stop its timer by this number.
                    data.expirationTime != null -> 17
                    else -> 16
                }

            }

            else -> throw Exception("Undefined item ViewType: item is: $item")
        }
    }, onLoadMore,
    object : DiffUtil.ItemCallback<SectionItem>() {
        override fun areContentsTheSame(oldItem: SectionItem, newItem: SectionItem): Boolean {
            // Relies on SectionItem equality, so any changed field causes a rebind.
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: SectionItem, newItem: SectionItem): Boolean {
            // Identity is the id alone, so two items with the same id count as the same row even
            // if their types differ.
            return oldItem.id == newItem.id
        }

    }
) {

    var selectedItem: SectionItem? = null
    // Added when a video card attaches and removed when it detaches; a view appears at most once
    // because attach checks contains first.
    private val videoViews = ArrayList<PlayerView2>()
    // Gates the delayed onSectionRemoved after scrolling stops; only set back to true in the
    // attach job.
    var ready = true

    // smallPx is handed to findMostVisibleView; largePx is the scroll distance that must add up
    // before autoplay is reconsidered.
    private val smallPx = ScreenUtils.dpToPx(context, 64)
    private val largePx = ScreenUtils.dpToPx(context, 125)
    private var scrollingFast = false
    // -1 is a start value; on the first onScrolled it only stays -1 when dY is 0, which then
    // forces an evaluation.
    private var scrollOffset = -1
    private var longScroll = false
    private var visibleTracker: VisibleVideoTracker? = null
    // Takes a callback and runs it for each visible card of the supported classes; set in
    // onAttachedToRecyclerView.
    private var visibleItemsAction: ((((View, Int) -> Unit)?) -> Unit)? = null

    private val lifecycleObserver = LifecycleEventObserver { source, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResumeVisible()
            Lifecycle.Event.ON_PAUSE -> onPauseVisible()
            // ON_STOP is handled the same as ON_PAUSE.
            Lifecycle.Event.ON_STOP -> onPauseVisible()
            else -> Unit
        }
    }

    init {
        lifecycle.addObserver(lifecycleObserver)
        // Preloads the image for a non-null URL
        val imagePreloader: (String?) -> Unit = { url ->
            url?.let { url ->
                GlideImageHelper.preloadImage(context, url)
            }
        }
    }

    // Holds one pending delayed onSectionRemoved call; each new launch cancels the previous one,
    // so only the last attach or idle event fires.
    var scrollJob: Job? = null

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        Log.d("DEVLOG", "onViewAttachedToWindow: ")
        // A holder with no adapter position has no item to look up, so nothing else runs.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        val type = getItemViewType(holder.adapterPosition)
        val data = getItemOrNull(holder.adapterPosition)?.data
        // After 500 ms without another attach or a scroll start, the newly attached section gets
        // onSectionRemoved.
        if (holder.itemView is SectionListener) {
            scrollJob?.cancel()
            scrollJob = CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                ready = true
                (holder.itemView as SectionListener).onSectionRemoved(lockAble)
            }
        }
        when (type) {
            2 -> (holder.itemView as SectionCardView).startParallax()
            // A safe cast gives null millis if the data is not a PromotionBanner.
            17 -> (holder.itemView as CountdownView.CountdownListener).setRemainingTime((data as? PromotionBanner)?.expirationTimeMillis)
            else -> {
                if ((ServiceSectionCard.isVideoType(type) || ServiceSectionCard.isShadowType(type))) {
                    val view = holder.itemView as ServiceSectionCard
                    if (ServiceSectionCard.isVideoType(type)) {
                        view.videoView?.let {
                            // A new player is started with the manager's current mute state so it
                            // matches the players already tracked.
                            if (!videoViews.contains(it)) {
                                videoViews.add(it)
                                it.setMuteState(playerManager.isMuted())
                            }
                        }
                    }
                    if (ServiceSectionCard.isShadowType(type)) {
                        (holder.itemView as CountdownView.CountdownListener).setRemainingTime((data as? VideoBanner)?.expirationTimeMillis)
                    }
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        val type = getItemViewType(holder.adapterPosition)
        // Detaching cancels any pending onSectionRemoved and calls onSectionSelected instead, the
        // same call made when scrolling starts.
        if (holder.itemView is SectionListener) {
            scrollJob?.cancel()
            (holder.itemView as SectionListener).onSectionSelected(lockAble)
        }
        when (type) {
            // Safe casts here, unlike in attach, so a view of an unexpected class is skipped
            // instead of throwing.
            2 -> (holder.itemView as? SectionCardView)?.stopParallax()
            17 -> (holder.itemView as? CountdownView.CountdownListener)?.onFinished()
            else -> {
                if ((ServiceSectionCard.isVideoType(type) || ServiceSectionCard.isShadowType(type))) {
                    val view = holder.itemView as? ServiceSectionCard
                    if (ServiceSectionCard.isVideoType(type) && view != null) {
                        view.videoView?.let {
                            // The player is reset before it leaves videoViews, so stopPlayback and
                            // mute changes no longer reach it.
                            playerManager.resetToDefault(it)
                            if (videoViews.contains(it))
                                videoViews.remove(it)
                        }
                    }
                    if (ServiceSectionCard.isShadowType(type)) {
                        (holder.itemView as? CountdownView.CountdownListener)?.onFinished()
                    }
                }
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        (holder.itemView as? CollectionListWithBGView)?.let { view ->
            view.removeScrollListener()
        }
    }

    // The mute state is toggled first, then each tracked view is given the new state, which is
    // also the return value.
    fun updateMuteState(): Boolean {
        // The return value of toggleMute is passed back; the views read isMuted separately.
        val muted = playerManager.toggleMute()
        videoViews.forEach { view ->
            view.setMuteState(playerManager.isMuted())
        }
        return muted
    }

    private fun onPauseVisible() {
        visibleTracker?.let {
            visibleItemsAction?.invoke { viewHolder, pos ->
                when (viewHolder) {
                    is ServiceSectionCard -> {
                        if (ServiceSectionCard.isVideoType(viewHolder.viewType)) {
                            // stopPlayback resets every tracked player, not just this card's, and
                            // runs once for each visible video card.
                            stopPlayback()
                        }
                        if (ServiceSectionCard.isShadowType(viewHolder.viewType)) {
                            viewHolder.onFinished()
                        }
                    }

                    is SectionCardView2 -> { viewHolder.onFinished() }
                }
            }
        }
    }

    private fun onResumeVisible() {
        visibleTracker?.let {
            visibleItemsAction?.invoke { viewHolder, pos ->
                val data = getItemOrNull(pos)?.data
                when (viewHolder) {
                    is ServiceSectionCard -> {
                        if (ServiceSectionCard.isVideoType(viewHolder.viewType)) {
                            // Only the first visible video card can start playback, because
                            // triggerAutoPlay returns early once videoStarted is set.
                            triggerAutoPlay()
                        }
                        if (ServiceSectionCard.isShadowType(viewHolder.viewType)) {
                            viewHolder.setRemainingTime((data as? VideoBanner)?.expirationTimeMillis)
                        }
                    }

                    is SectionCardView2 -> {
                        // Banner countdowns restart from the item's expiration millis on resume,
                        // after onFinished stopped them on pause.
                        viewHolder.setRemainingTime((data as? PromotionBanner)?.expirationTimeMillis)
                    }
                }
            }
        }
    }

    private var videoStarted = false

    private fun triggerAutoPlay() {
        if (!videoStarted) {
            // videoStarted is set whenever a view is found, whatever playVideo returns, since also
            // runs on the non-null Boolean.
            visibleTracker?.findMostVisibleView(smallPx)?.let {
                playerManager.playVideo(
                    (it as ServiceSectionCard).videoView!!
                )
            }?.also {
                videoStarted = true
            }
        }
    }

    private fun runAutoPlay() {
        // Unlike triggerAutoPlay, this is not gated by videoStarted; when playVideo returns true,
        // togglePlayPause is also called.
        visibleTracker?.findMostVisibleView(smallPx)?.let { view ->
            if (playerManager.playVideo((view as ServiceSectionCard).videoView!!))
                playerManager.togglePlayPause()
        }
    }

    private fun stopPlayback() {
        // The pending autoplay is cancelled first so a queued runnable cannot restart a player
        // right after the reset.
        cancelAutoPlay()
        videoViews.forEach { playerManager.resetToDefault(it) }
        // Clearing the flag lets the next resume start playback again.
        videoStarted = false
    }

    private fun cancelAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable)
    }

    private val handler = Handler(Looper.getMainLooper())
    // Reused for every post, so removeCallbacks in cancelAutoPlay drops all queued runs.
    private var autoPlayRunnable = Runnable {
        runAutoPlay()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Any layout manager other than LinearLayoutManager fails this cast.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        visibleTracker = VisibleVideoTracker(layoutManager)
        visibleItemsAction = fun(p: (((View, Int) -> Unit)?)) {
            // With an empty list both positions are -1; the single pass finds no view and invokes
            // nothing.
            for (i in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                val view = layoutManager.findViewByPosition(i)
                if (view is ServiceSectionCard || view is SectionCardView2 || view is CollectionListWithBGView) {
                    p?.invoke(view, i)
                }
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                super.onScrollStateChanged(recyclerView, scrollState)
                // Any non-idle state (dragging or settling) cancels the pending removal and marks
                // each visible listener section as selected.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollJob?.cancel()
                    for (i in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                        val view = layoutManager.findViewByPosition(i)
                        if (view is SectionListener) {
                            (view as SectionListener).onSectionSelected(lockAble)
                        }
                    }
                } else {
                    scrollJob = CoroutineScope(Dispatchers.Main).launch {
                        delay(500)
                        if (ready) {
                            // If no item is fully visible the position is -1, findViewByPosition
                            // returns null and no callback runs.
                            val i = layoutManager.findFirstCompletelyVisibleItemPosition()
                            val view = layoutManager.findViewByPosition(i)
                            if (view is SectionListener) {
                                (view as SectionListener).onSectionRemoved(lockAble)
                            }
                        }
                    }
                }
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dX: Int, dY: Int) {
                super.onScrolled(recyclerView, dX, dY)
                Log.d("DEVLOG", "onScrolled: ${dY}")
                // Distance is summed without sign, so scrolling up and down both count toward
                // largePx.
                scrollOffset += abs(dY)
                longScroll = abs(dY) > 150
                // For example, with largePx at 250 px and steps of 60 px, the fifth event brings
                // the offset to 299 and triggers a check; 60 is over 50, so autoplay is cancelled,
                // while steps of 20 px would instead post autoPlayRunnable to run 750 ms later.
                if (scrollOffset > largePx || scrollOffset == -1) {
                    scrollOffset = 0
                    scrollingFast = abs(dY) > 50
                    if (scrollingFast) cancelAutoPlay() else handler.postDelayed(
                        autoPlayRunnable,
                        750
                    )
                }
            }
        })
    }

    fun refreshList() {
        // Submitting an empty list clears every section from the adapter.
        submitItems(mutableListOf())
    }
}
