/*
 * Shows a video-on-demand detail screen: a loading cell stays visible until the view model's media
 * request succeeds, then a vertical list appears below a header view. The list has two rows, a
 * media row and an episode pager row. createView installs a nested-scroll FrameLayout container,
 * and onViewCreated must follow it because buildLayout casts fragmentView to FrameLayout before
 * filling it. The list's layout manager limits how far row 0 can scroll. The container and the
 * adapter share isPagerAttached and episodesPosition to decide when vertical scroll is passed into
 * the pager's current inner list. Fullscreen is turned on in createView and onBecomeFullyVisible,
 * and turned off in onFragmentDestroy.
 */
package app.vod.detail

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.overridedWidget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.ui.ActionBar.ActionBar
import ir.jallavan.ui.ActionBar.BackDrawable
import ir.jallavan.ui.ActionBar.BaseFragment
import ir.jallavan.ui.Components.Interpolators
import ir.jallavan.ui.Components.LayoutHelper
import ir.jallavan.vod.domain.model.output.VodMediaEntity
import ir.jallavan.vod.ui.customViews.VodLoadingCell
import ir.velsavan.iptv.activity.MainActivity
import ir.velsavan.iptv.fragment.melvavio.EpisodeListView
import app.result.Result
import app.vod.entity.VodBriefMediaEntity
import vod.remote.dto.EpisodeEntity
import vod.remote.dto.MediaResponse as VodMediaResponse
import w4.EpisodePagerView
import w4.VodHeaderView
import w4.VodMediaView
import kotlin.math.max

/**
 * The constructor's brief entity goes to the view model factory and to the episode pager, so both
 * work from the same item.
 */
class VodDetailFragment(private val briefMedia: VodBriefMediaEntity) : BaseFragment() {

    /**
     * Passed to LayoutHelper as the list's top margin, beneath the header.
     */
    private val listTopMargin: Int = 5
    private val headerHeight: Int = 218
    /**
     * dp(0F) gives 0, so the pager row gets no top margin from this value.
     */
    private val topMargin: Int = AndroidUtilities.dp(0F)

    private var loadingCell: VodLoadingCell? = null
    private var headerView: VodHeaderView? = null
    private var episodePager: EpisodePagerView? = null
    var episodeList: EpisodeListView? = null
        private set
    private var episodeAdapter: EpisodeAdapter? = null
    private var listLayoutManager: LinearLayoutManager? = null
    private var mediaView: VodMediaView? = null

    private var media: VodMediaEntity? = null

    private val paint: Paint = Paint()

    /**
     * Lazy, so the ViewModelProvider lookup runs at first use in observeMedia, onRetryClick or a
     * like change, when the fragment is already attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this, VodDetailViewModel.Factory(briefMedia)
        ).get(VodDetailViewModel::class.java)
    }
    /**
     * Set and cleared only by the adapter's attach and detach callbacks. Both nested-scroll
     * handlers forward scroll to the pager only while the pager row is on screen.
     */
    private var isPagerAttached = false

    //positions
    private var isCollapsing = false
    /**
     * Filled by resetPositions: row count 2, header row 0, episodes row 1. The adapter and nested
     * scrolling read these values instead of fixed indexes.
     */
    private var itemCount = 0
    private var headerPosition = 0
    private var episodesPosition = 0

    init {
        hasOwnBackground = true
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * The Error branch of onMediaStateChanged sets RETRY mode. Taps in any other mode do nothing,
     * so a tap while loading sends no second request.
     */
    private fun onRetryClick(cell: VodLoadingCell, view: View) {
        if (cell.loadingMode == VodLoadingCell.LoadingMode.RETRY) {
            viewModel.getMediaRequest().retry()
        }
    }


    /**
     * Needs fragmentView to be the FrameLayout built in createView. The layout is a vertical
     * LinearLayout with the header on top and the episode list filling the rest.
     */
    private fun buildLayout() {
        val layout = fragmentView as FrameLayout
        val mainLayout = LinearLayout(context)
        mainLayout.orientation = LinearLayout.VERTICAL

        headerView = VodHeaderView(context).apply {
            setOnWatchVideoClick {
                selectEpisode(null)
            }
        }
        mainLayout.addView(
            headerView, LayoutHelper.createLinear(
                -1f, headerHeight.toFloat()
            )
        )

        // Built once here and reused for every episodes row the adapter creates. The adapter keeps
        // these MATCH_PARENT params for that row.
        episodePager = EpisodePagerView(
            context, this@VodDetailFragment, briefMedia
        ) {
            selectEpisode(it)
        }.apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = this@VodDetailFragment.topMargin
            }
        }

        episodeAdapter = EpisodeAdapter(context)
        episodeList = object : EpisodeListView(context) {
            private var velocityTracker: VelocityTracker? = null

            // Leaves the pager row out of list selection, so taps are handled by the pager's own
            // children.
            override fun allowSelectChildAtPosition(child: View): Boolean {
                return child != episodePager
            }

            // During item animations, a child with no background that is moving along Y gets a
            // rectangle drawn with the shared paint across the full list width behind it. For the
            // episodes row in mid-fade, the rectangle's alpha is list alpha × child alpha. For
            // example, 1.0 × 0.5 gives 127. Afterwards the paint is set back to list alpha only.
            override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
                val animator = itemAnimator!!
                if (animator.isRunning && child.background == null) {
                    val translationY = child.translationY
                    if (translationY != 0f) {
                        var applyAlpha = true
                        if (episodeList!!.getChildAdapterPosition(child) != episodesPosition || child.alpha == 1f) {
                            applyAlpha = false
                        }
                        if (applyAlpha) {
                            paint.alpha = (255 * episodeList!!.alpha * child.alpha).toInt()
                        }
                        canvas.drawRect(
                            episodeList!!.x, child.y,
                            episodeList!!.x + episodeList!!.measuredWidth, child.y + child.height,
                            paint
                        )
                        if (applyAlpha) {
                            paint.alpha = (255 * episodeList!!.alpha).toInt()
                        }
                    }
                }
                return super.drawChild(canvas, child, drawingTime)
            }

            // Also invalidates the fragment's root container, so it redraws together with the
            // list. The animator below calls this on every frame.
            override fun invalidate() {
                super.invalidate()
                this@VodDetailFragment.fragmentView?.invalidate()
            }

            // A VelocityTracker is obtained or cleared on down, fed on move, and recycled on up or
            // cancel, so none is held between gestures.
            override fun onTouchEvent(e: MotionEvent): Boolean {
                val action = e.action
                if (action == MotionEvent.ACTION_DOWN) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain()
                    } else {
                        velocityTracker?.clear()
                    }
                    velocityTracker?.addMovement(e)
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (velocityTracker != null) {
                        velocityTracker?.addMovement(e)
                        velocityTracker?.computeCurrentVelocity(1000)
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker != null) {
                        velocityTracker?.recycle()
                        velocityTracker = null
                    }
                }
                val result = super.onTouchEvent(e)
                // snap back to the collapse threshold when the finger is lifted
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isCollapsing) {
                    // Scrolls by row 0's distance from 88 dp, which puts its top exactly at that
                    // line. This runs only if row 0 is still laid out.
                    val view = layoutManager?.findViewByPosition(0)
                    if (view != null) {
                        episodeList?.smoothScrollBy(
                            0, view.top - AndroidUtilities.dp(88f), Interpolators.SMOOTH_SCROLL
                        )
                    }
                }
                return result
            }

            // Returning false lets alpha changes on the list be drawn without an offscreen layer.
            override fun hasOverlappingRendering(): Boolean {
                return false
            }
        }
        layoutManagerInit()
        mainLayout.addView(episodeList, LayoutHelper.createLinearWithMargins(-1f, -1f, 0F, listTopMargin.toFloat(), 0F, 0F))
        layout.addView(mainLayout, LayoutHelper.createFrame(-1f, -1f))
    }

    private fun layoutManagerInit() {
        listLayoutManager =
            object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun scrollVerticallyBy(
                    dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State
                ): Int {
                    var scrollDy = dy
                    val view = listLayoutManager!!.findViewByPosition(0)
                    if (view != null) {
                        val topOffset = view.top - AndroidUtilities.dp(88.0F)
                        if (!isCollapsing && scrollDy > topOffset) {
                            if (!AndroidUtilities.isTablet()) {
                                isCollapsing = true
                            }
                            scrollDy = topOffset
                        } else if (isCollapsing) {
                            if (scrollDy < topOffset) {
                                if (episodeList?.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                    scrollDy /= 2
                                }
                            } else {
                                isCollapsing = false
                                scrollDy = topOffset
                            }
                        }
                    }
                    return super.scrollVerticallyBy(scrollDy, recycler, state)
                }

                // Turned off so item animations are based only on the final layout after the data
                // changes.
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
        episodeList?.let {
            it.isVerticalScrollBarEnabled = false
            val animator = object : DefaultItemAnimator() {
                // When any add, remove, move or change is pending, a 0→1 ValueAnimator runs for
                // moveDuration (220 ms) and invalidates the list on each frame. This keeps the
                // rectangles from drawChild repainting while rows move.
                override fun runPendingAnimations() {
                    val removalsPending = mPendingRemovals.isNotEmpty()
                    val movesPending = mPendingMoves.isNotEmpty()
                    val changesPending = mPendingChanges.isNotEmpty()
                    val additionsPending = mPendingAdditions.isNotEmpty()
                    if (removalsPending || movesPending || additionsPending || changesPending) {
                        val valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)
                        valueAnimator.addUpdateListener {
                            episodeList?.invalidate()
                        }
                        valueAnimator.setDuration(moveDuration)
                        valueAnimator.start()
                    }
                    super.runPendingAnimations()
                }

                // Add, move and remove all use 220 ms, which also sets the invalidation animator's
                // length.
                override fun getAddDuration(): Long {
                    return 220L
                }

                override fun getMoveDuration(): Long {
                    return 220L
                }

                override fun getRemoveDuration(): Long {
                    return 220L
                }
            }
            animator.supportsChangeAnimations = false
            animator.setDelayAnimations(false)
            it.itemAnimator = animator
            it.clipToPadding = false
            it.setHideIfEmpty(false)
            it.setBackgroundColor(Color.BLACK)
            it.layoutManager = listLayoutManager
            // Color 0 turns off the overscroll glow's visible tint. The adapter is attached last,
            // after the layout manager and animator are in place.
            it.setGlowColor(0)
            it.adapter = episodeAdapter
        }
    }

    /**
     * Tied to viewLifecycleOwner, so updates stop when the view is destroyed. It is called after
     * buildLayout, so the header, list and loading cell exist when the first state arrives.
     */
    private fun observeMedia() {
        viewModel.getMediaRequest().getState().observe(viewLifecycleOwner) {
            onMediaStateChanged(it)
        }
    }

    private fun onMediaStateChanged(result: Result<VodMediaResponse>) {
        when (result) {
            is Result.Loading -> {
                setLoading(true)
            }

            is Result.Success -> {
                // Stored so the adapter's bind reads it. notifyDataSetChanged then rebinds the
                // media row with this value.
                media = result.data.media
                headerView?.setData(
                    null, null
                )
                episodeAdapter?.notifyDataSetChanged()
                setLoading(false)
            }

            is Result.Error -> {
                // Leaves the current visibility unchanged and only switches the cell into retry
                // mode, which makes taps on it re-run the request.
                loadingCell?.setMode(VodLoadingCell.LoadingMode.RETRY)
            }
        }
    }

    private fun selectEpisode(episode: EpisodeEntity?) {
    }

    /**
     * Finds the first attached child that has an adapter position and scrolls back to that same
     * position and pixel offset, measured from the list's top padding. onResume runs this before a
     * full rebind so the visible position stays put.
     */
    private fun scrollToSelectedEpisode() {
        val list = episodeList ?: return
        val layoutManager = listLayoutManager ?: return
        if (list.childCount > 0) {
            var child: View? = null
            var position = RecyclerView.NO_POSITION
            for (i in 0 until list.childCount) {
                position = list.getChildAdapterPosition(list.getChildAt(i))
                if (position != RecyclerView.NO_POSITION) {
                    child = list.getChildAt(i)
                    break
                }
            }
            if (child != null) {
                layoutManager.scrollToPositionWithOffset(
                    position, child.top - list.paddingTop
                )
            }
        }
    }

    /**
     * Sets the cell to LOADING mode on every call. Header and list become INVISIBLE rather than
     * GONE, so they keep their layout space while the cell is shown.
     */
    private fun setLoading(isLoading: Boolean) {
        loadingCell?.setMode(VodLoadingCell.LoadingMode.LOADING)
        loadingCell?.visibility = if (isLoading) View.VISIBLE else View.GONE
        headerView?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        episodeList?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Sets the row positions before any view exists, so the adapter's count is already correct
     * when the list is attached.
     */
    override fun onFragmentCreate(): Boolean {
        resetPositions()
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // The cast assumes the host activity is MainActivity, and it is also used to leave the
        // fullscreen mode entered in createView.
        headerView?.release()
        (parentActivity as MainActivity).exitFullscreen()
    }

    override fun onPause() {
        super.onPause()
        headerView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // The adapter is null until buildLayout has run, so the first resume before the view
        // exists skips this.
        if (episodeAdapter != null) {
            scrollToSelectedEpisode()
            episodeAdapter?.notifyDataSetChanged()
        }
        headerView?.resume()
    }

    /**
     * Assigns indexes in order from a counter. A new row would be added here with itemCount++ so
     * that the later rows and the count shift with it.
     */
    private fun resetPositions() {
        itemCount = 0
        headerPosition = -1
        episodesPosition = -1

        headerPosition = itemCount++
        episodesPosition = itemCount++
    }

    override fun createActionBar(context: Context?): ActionBar? {
        val actionBar = super.createActionBar(context) ?: return null
        actionBar.setItemsColor(Color.WHITE, false)
        actionBar.setBackgroundColor(Color.BLACK)
        actionBar.setBackButtonDrawable(BackDrawable(false))
        actionBar.setActionBarMenuOnItemClick(
            object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Item id -1 closes the fragment. Other ids do nothing.
                    when (id) {
                        -1 -> {
                            finishFragment()

                        }
                    }
                }
            })
        return actionBar
    }

    /**
     * Only the container and loading cell are made here. buildLayout in onViewCreated adds the
     * rest to this same container, which must stay a FrameLayout.
     */
    override fun createView(context: Context): View {
        (parentActivity as MainActivity).setFullscreen(true)

        val mLayout = NestedScrollContainer(context)
        val cell = VodLoadingCell(context)
        cell.setOnClickListener {
            onRetryClick(cell, it)
        }
        loadingCell = cell
        mLayout.setBackgroundColor(Color.BLACK)
        mLayout.addView(loadingCell)
        fragmentView = mLayout
        return fragmentView!!
    }

    override fun onViewCreated() {
        super.onViewCreated()

        buildLayout()
        observeMedia()
    }

    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        (parentActivity as MainActivity).setFullscreen(true)
    }

    /**
     * Nested-scroll parent for the episode list. It hands vertical scroll to the pager's current
     * inner list once the pager row has reached the top of the outer list.
     */
    private inner class NestedScrollContainer(context: Context?) : FrameLayout(context!!),
        NestedScrollingParent3 {
        private val nestedHelper: NestedScrollingParentHelper = NestedScrollingParentHelper(this)

        override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
            return super.onNestedPreFling(target, velocityX, velocityY)
        }

        /**
         * Runs only for upward scrolls (dy < 0) while the pager top is at or above 0, so the inner
         * list scrolls back before the outer list. If the inner list's first visible item is not
         * item 0, all of dy is consumed. If it is item 0, consumption is capped at what remains to
         * reach the top inset. Example: top = -40, inset 0, dy = -100 gives consumed -40. The
         * remaining -60 scrolls the outer list.
         */
        override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
            if (target == episodeList && episodesPosition != -1 && isPagerAttached) {
                val list = episodePager!!
                val epsHeaderTop = list.top
                if (dy < 0 && epsHeaderTop <= 0) {
                    var top: Int
                    val pager = episodePager
                    val recyclerView = pager?.currentListView
                    val firstPos = (recyclerView?.layoutManager as? LinearLayoutManager)!!.findFirstVisibleItemPosition()
                    if (firstPos != RecyclerView.NO_POSITION) {
                        val firstView = recyclerView!!.findViewHolderForAdapterPosition(firstPos)
                        top = firstView?.itemView?.top ?: -1
                        val topInset = recyclerView.paddingTop
                        if (top != topInset || firstPos != 0) {
                            consumed[1] = if (firstPos != 0) dy else max(dy, top - topInset)
                            recyclerView.scrollBy(0, dy)
                        }
                    }
                }
            }
        }

        override fun onNestedScroll(
            target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int
        ) {
        }

        /**
         * When the pager sits exactly at the outer list's top, the leftover scroll that the outer
         * list could not use goes to the inner list and is marked fully consumed.
         */
        override fun onNestedScroll(
            target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray
        ) {
            if (target == episodeList && isPagerAttached) {
                val recyclerView = episodePager?.currentListView
                val listTop = episodePager?.top
                if (listTop != null && listTop == 0) {
                    consumed[1] = dyUnconsumed
                    recyclerView?.scrollBy(0, dyUnconsumed)
                }
            }
        }

        override fun onNestedScrollAccepted(
            child: View, target: View, axes: Int, type: Int
        ) {
            nestedHelper.onNestedScrollAccepted(child, target, axes)
        }

        /**
         * Accepts only a pure vertical axis, and only once the episodes row position has been
         * assigned.
         */
        override fun onStartNestedScroll(
            child: View, target: View, axes: Int, type: Int
        ): Boolean {
            return episodesPosition != -1 && axes == ViewCompat.SCROLL_AXIS_VERTICAL
        }

        override fun onStopNestedScroll(target: View, type: Int) {
            nestedHelper.onStopNestedScroll(target)
        }

        override fun onStopNestedScroll(child: View) {
        }
    }

    /**
     * Serves the two rows set by resetPositions: type 1 is the media view and type 2 is the shared
     * episode pager.
     */
    private inner class EpisodeAdapter(private val mContext: Context) :
        EpisodeListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                1 -> {
                    // Saves the newest media view in the fragment field, replacing any view saved
                    // before.
                    mediaView = VodMediaView(this@VodDetailFragment, mContext).apply {
                        setActionOnMediaListener(object : VodMediaView.MediaActionCallback {
                            override fun onPlayClick() {
                                headerView?.play()
                                this@VodDetailFragment.media?.let {
                                }
                            }

                            override fun onLikeStatusChanged(action: VodMediaEntity.LikeStatus) {
                                viewModel.updateLikeStatus(action)
                            }
                        })
                    }

                    view = mediaView
                }

                2 -> {
                    // The pager is one shared instance, and Android lets a view have only one
                    // parent. It is removed from any previous parent before being returned as a
                    // new row.
                    val parent = episodePager?.parent
                    if (parent is ViewGroup) {
                        parent.removeView(episodePager)
                    }
                    view = episodePager
                }

                else -> {
                    view = null
                }
            }
            // Only the media row gets WRAP_CONTENT height. The pager keeps its full-size params
            // and top margin from buildLayout.
            if (viewType != 2 && view != null) {
                view.layoutParams =
                    RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
                    )
            }
            return EpisodeListView.Holder(view)
        }

        /**
         * Compares by identity with the shared pager to set isPagerAttached, which gates both
         * nested-scroll handlers.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            val view = holder.itemView
            if (view === episodePager) {
                isPagerAttached = true
            }
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            val view = holder.itemView
            if (view === episodePager) {
                isPagerAttached = false
            }
        }

        override fun getItemCount(): Int {
            return this@VodDetailFragment.itemCount
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            if (position == headerPosition) {
                return 1
            }
            return if (position == episodesPosition) {
                2
            } else 0
        }

        /**
         * Only a VodMediaView row is bound, with the media loaded last or null before success. The
         * pager row gets no data here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val movie = media
            (holder.itemView as? VodMediaView)?.setMedia(movie)
        }
    }
}
