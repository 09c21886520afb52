/*
 * Renders one home-page section as a black row with a wide background image pinned to the start, a
 * title, and a horizontal list of movie cards that fades and slides the image and lifts the title
 * as the list scrolls. bindItem reads the section model, styles the title, loads the image,
 * submits the items and calls resetScroll, which zeroes the effects and registers scrollListener.
 * Paging goes through NotificationCenter: while the section reports more items, the adapter posts
 * itemsUpdated with the section id and next start id. A matching sectionDetailsUpdated reply is
 * appended to the same item list and resubmitted. The observer is registered only while the view
 * is attached to a window.
 */
package ir.jallavan.services.ui.homePage.homePageCells

import adapter.ItemAdapter
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.melvavio.main.R
import app.services.card.MovieCardView
import app.services.card.SectionBindable
import decoration.SpaceItemDecoration
import app.display.ScreenUtils
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.messenger.NotificationCenter
import ir.jallavan.services.util.recyclerView.GravitySnapHelper
import ir.jallavan.services.util.recyclerView.OrientationAwareRecyclerView
import ir.velsavan.iptv.helper.GlideImageHelper
import kotlin.math.abs
import org.jallavan.messenger.voip.ui.UserConfig
import placeholder.LoadingView
import app.home.section.MovieItem
import app.home.section.MovieSliderModel as MovieSliderSection
import app.home.section.SectionItem
import app.home.section.SectionPage

class CollectionListWithBGView(context: Context) : ConstraintLayout(context), SectionBindable,
    NotificationCenter.NotificationCenterDelegate {

    private lateinit var imgBackground: ImageView
    private lateinit var txtTitle: TextView
    private lateinit var recyclerView: OrientationAwareRecyclerView

    private var sliderSection: MovieSliderSection? = null

    private lateinit var mAdapter: ItemAdapter<MovieItem>
    private var sectionId: String? = null

    /**
     * Cards per screen width, replaced by the section's column value in bindItem; a fractional
     * count leaves part of the next card visible.
     */
    private var column = 3.2f
    /**
     * Running sum of horizontal dx since the last resetScroll; its sign follows scroll direction,
     * so the listener works on its absolute value.
     */
    var overallXScroll = 0
    /**
     * Scroll distance over which the fade and slide reach their full amount; the two limits below
     * are the offsets reached at that distance.
     */
    val maxScrollXBackground = AndroidUtilities.dp(220f)
    val maxTranslateXBackground = AndroidUtilities.dp(50f)
    val maxTranslateYTitle = AndroidUtilities.dp(-20f)

    init {
        setupView()
    }


    private fun setupView() {
        // The row is sized as an item of a parent RecyclerView: full width, height wrapping its
        // content, with vertical margins from dimension resources.
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                0,
                resources.getDimension(R.dimen.svc_card_margin_top).toInt(),
                0,
                resources.getDimension(R.dimen.svc_card_margin_bottom).toInt()
            )
        }

        setBackgroundColor(Color.BLACK)

        // Children are added background first, so the image is drawn beneath the title and the
        // list.
        createBackgroundView()
        createTitleView()
        createRecyclerView()
    }

    private fun createRecyclerView() {
        mAdapter = ItemAdapter(
            createView = { _, _ -> MovieCardView(context) },
            createLoadingView = { LoadingView(context) },
            bindView = { item, position, view ->
                if (view is MovieCardView) {
                    view.setData(item)
                    view.setTitleStyle(R.style.OverlayTextSubtitle)
                }
            },
            shouldShowLoading = {
                if (sliderSection?.hasContinue == true) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
                        NotificationCenter.itemsUpdated,
                        sectionId,
                        null,
                        sliderSection?.nextStartId
                    )
                }
                sliderSection?.hasContinue == true
            },
            itemCallback = object : DiffUtil.ItemCallback<MovieItem>() {
                // Items are matched by id and their contents compared with equals, so an item
                // whose fields change is rebound in place.
                override fun areItemsTheSame(
                    oldItem: MovieItem, newItem: MovieItem
                ): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: MovieItem, newItem: MovieItem
                ): Boolean {
                    return oldItem == newItem
                }

            },

            )

        val layoutManger = object : LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        ) {
            // Every child's width is overwritten before it is accepted: RecyclerView width divided
            // by the column count, minus 16dp. For example, 1080px wide in portrait with 3.2
            // columns gives 337px, minus 48px at 3x density, so 289px; landscape divides by 7.2
            // instead.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                // Landscape shows four more columns than the configured count
                val columnCount =
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) column + 4 else column
                lp?.apply {
                    val width = (getWidth() / columnCount).toInt()
                    this.width =
                        width - ScreenUtils.dpToPx(this@CollectionListWithBGView.context, 16).toInt()
                }

                return true
            }

        }

        recyclerView = OrientationAwareRecyclerView(context).apply {
            id = R.id.recyclerView
            // Guards against stacking a second spacing decoration if this setup runs on a list
            // that already has one.
            if (itemDecorationCount == 0) {
                addItemDecoration(SpaceItemDecoration(AndroidUtilities.dp(240f)))
            }

            // Nested scrolling is off so the horizontal list does not feed the parent's scrolling,
            // and change animations are off so rebinding an updated item does not cross-fade.
            ViewCompat.setNestedScrollingEnabled(this, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // Leaves the fling listener empty for the snap helper attached below, which snaps
            // cards to the end edge.
            onFlingListener = null
            layoutManager = layoutManger
            adapter = mAdapter

            GravitySnapHelper(Gravity.END).attachToRecyclerView(this)
        }

        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = 0
            bottomToBottom = 0
            startToStart = 0
            endToEnd = 0

            // The 52dp top margin keeps the list below the title, which sits 32dp from the top.
            topMargin = ScreenUtils.dpToPx(context, 52).toInt()
            bottomMargin = ScreenUtils.dpToPx(context, 8).toInt()
        })
    }

    private fun createTitleView() {
        txtTitle = TextView(context).apply {
            id = R.id.svc_title
            setTextAppearance(context, R.style.OverlayTextTitle)

        }

        addView(txtTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID

            leftMargin = ScreenUtils.dpToPx(context, 20).toInt()
            rightMargin = ScreenUtils.dpToPx(context, 20).toInt()
            topMargin = ScreenUtils.dpToPx(context, 32).toInt()
        })
    }

    private fun createBackgroundView() {
        ImageView(context).apply {
            id = R.id.imgBackground
            imgBackground = this
        }.also {
            // Width 0 with top and bottom constrained lets the ratio derive width from height: a
            // 200px tall row gives an image about 774px wide, anchored at the start with no end
            // constraint.
            addView(it, LayoutParams(0, 0).apply {
                topToTop = 0
                bottomToBottom = 0
                startToStart = 0
                dimensionRatio = "1965:508"

            })
        }
    }

    val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.d("ROBIN", "onScrolled: $dx, $dy")
                recyclerView.apply {
                    // The check uses the total before this event's dx is added, so effects trail
                    // by one callback, and at 0 or beyond the limit the last applied values stay.
                    // At 110dp scrolled, alpha is 1 − 110·0.7/220 = 0.65, the image shifts 25dp
                    // and the title −10dp. The translations use integer arithmetic, so they
                    // truncate to whole pixels.
                    if (abs(overallXScroll) in 1..maxScrollXBackground) {
                        imgBackground.alpha = 1F - (abs(overallXScroll) * 0.7 / maxScrollXBackground).toFloat()
                        imgBackground.translationX =
                            (abs(overallXScroll) * maxTranslateXBackground / maxScrollXBackground).toFloat()
                        txtTitle.translationY =
                            (abs(overallXScroll) * maxTranslateYTitle / maxScrollXBackground).toFloat()

                        txtTitle.requestLayout()
                        imgBackground.requestLayout()
                    }

                    overallXScroll += dx
                }
            }
        }


    /**
     * Called from bindItem so a reused row starts with the image and title unshifted before scroll
     * tracking begins again.
     */
    fun resetScroll() {
        overallXScroll = 0
        imgBackground.translationX = 0F
        imgBackground.alpha = 1F
        txtTitle.translationY = 0F
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun removeScrollListener() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun bindItem(item: SectionItem, position: Int) {
        // A safe cast: for data of another type the styling, column, image and list steps are all
        // skipped and the list receives null, while the title text is still set.
        sliderSection = (item.data as? MovieSliderSection)
        sectionId = item.id
        sliderSection?.titleFontSize?.let {
            // The size is truncated to a whole number before being applied as sp.
            txtTitle.textSize = it.toInt().toFloat()
        }
        // The colour code must be a string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        sliderSection?.titleColorCode?.let { txtTitle.setTextColor(Color.parseColor(it)) }
        txtTitle.text = item.sectionInfo?.title

        // The new column count takes effect as children are next laid out, through
        // checkLayoutParams.
        sliderSection?.column?.let { column = it.toFloat() }

        sliderSection?.imageUrl?.let { GlideImageHelper.loadImage(context, this.imgBackground, it) }

        mAdapter.apply {
            clear()
            setAnimationDuration(100)
            submitList(sliderSection?.sliderItems)
        }

        resetScroll()

    }

    /**
     * A single argument must be a SectionPage; it is matched on its title against sectionId. Its
     * paging state and items are merged into the shared section model, and that list is submitted
     * again. Any other argument count asks the adapter to refresh instead.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.sectionDetailsUpdated) {
            val argsSize = args.size
            if (argsSize == 1) {
                val sectionPage = args[0] as SectionPage
                if (sectionPage.title == sectionId ) {
                    sliderSection?.nextStartId = sectionPage.nextStartId
                    sliderSection?.hasContinue = sectionPage.hasContinue
                    sliderSection?.sliderItems?.let {
                        it.addAll(sectionPage.sectionItems ?: emptyList())
                    }
                    mAdapter.submitList(sliderSection?.sliderItems)
                }
            } else{
                mAdapter.refresh()
            }
        }
    }

    /**
     * Attaching hands the list to the adapter and subscribes to section updates;
     * onDetachedFromWindow reverses both, so a detached row ignores incoming pages.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAdapter.attachRecyclerView(recyclerView)
        mAdapter.setCacheSize(5)
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .addObserver(this, NotificationCenter.sectionDetailsUpdated)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAdapter.detachRecyclerView(recyclerView)

        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .removeObserver(this, NotificationCenter.sectionDetailsUpdated)
    }
}
