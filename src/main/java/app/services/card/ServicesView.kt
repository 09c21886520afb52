/*
 * Renders a card of favourite services as horizontally paged grids, with a title, an edit button
 * and page dots. The card is filled by bindSection, which stores the section, its row and column
 * counts and any guide builders, then calls rebuildPages. rebuildPages splits the services into
 * pages that the pager adapter turns into ServicesListView grids. The edit button opens
 * FavoriteServicesEditDialog, and that dialog's change callback writes the new list back into the
 * section and rebuilds the pages. The SectionListener callbacks cancel or start a delayed intro
 * guide that points at the edit button and locks or unlocks the Lockable passed in.
 */
package app.services.card

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.setPadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import recycler.ServiceAdapter
import app.display.ScreenUtils
import app.home.section.SectionGuide
import app.home.section.SectionItem
import app.home.section.ServiceItem2
import app.home.section.ServicePage
import app.home.section.UserFavoriteServicesData
import app.melvavio.main.R
import app.services.favorite.FavoriteServicesEditDialog
import com.google.android.material.card.MaterialCardView
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.services.util.materialintro.shape.Focus
import ir.jallavan.services.util.materialintro.shape.FocusGravity
import ir.jallavan.services.util.materialintro.MaterialIntroListener
import ir.jallavan.services.util.materialintro.MaterialIntroView
import ir.jallavan.services.util.materialintro.shape.ShapeType
import ir.velsavan.iptv.ApplicationLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The card is built with a ContextThemeWrapper over the services theme, so every child view made
 * from this card's context picks up that theme.
 */
class ServicesView(context: Context) :
    MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)),
    SectionListener {

    private lateinit var contentView: ConstraintLayout
    private lateinit var titleTextView: TextView
    private lateinit var editButton: ImageView
    private lateinit var dotsIndicator: DotsIndicator
    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: ServiceAdapter<ServicePage>

    /**
     * The row and column counts come from the bound section and stay 0 until bindSection succeeds.
     * Their product sets how many services fit on one page.
     */
    private var rows: Int = 0
    private var columns: Int = 0

    private var sectionItem: SectionItem? = null
    private var secondSectionItem: SectionItem? = null
    private var section: UserFavoriteServicesData? = null
    /**
     * Holds one entry per section guide: the builder, and the view built from it, which stays null
     * until the guide is first shown.
     */
    private val guideItems: MutableList<Pair<MaterialIntroView.Builder, MaterialIntroView?>> = mutableListOf()
    /**
     * Holds the pending delayed guide. onSectionSelected cancels it.
     */
    private var guideJob: Job? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        // RecyclerView.LayoutParams are used so the card can be placed directly as an item of an
        // outer RecyclerView.
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                resources.getDimension(R.dimen.svc_card_margin_side).toInt(),
                resources.getDimension(R.dimen.svc_card_margin_top).toInt(),
                resources.getDimension(R.dimen.svc_card_margin_side).toInt(),
                resources.getDimension(R.dimen.svc_card_margin_bottom).toInt()
            )
        }

        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the radius is the
        // pixel size that getDimension already gives.
        radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.svc_card_corner_radius),
            context.resources.displayMetrics
        )
        setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        cardElevation = resources.getDimension(R.dimen.svc_card_elevation)

        contentView = ConstraintLayout(context)
        addView(contentView)

        titleTextView = TextView(context).apply {
            this.id = R.id.txtTitle
            text = resources.getString(R.string.svc_my_services)
            typeface = ThemeUtils.getTypeface()
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.svc_title_font_size)
            )
            setTextColor(ThemeUtils.getColor("services_title_color"))
            setPadding(AndroidUtilities.dp(10f))
        }
        contentView.addView(
            titleTextView, ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                setMargins(AndroidUtilities.dp(10f), AndroidUtilities.dp(10f), AndroidUtilities.dp(10f), 0)
            })

        editButton = ImageView(context).apply {
            this.id = R.id.btnEdit
            setPadding(AndroidUtilities.dp(10f))
            setImageResource(R.drawable.ic_setting)
            // The listener receives the clicked view, which onEditClick ignores.
            setOnClickListener(::onEditClick)
        }
        contentView.addView(
            editButton,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                // The button's top is tied to the title's top, so the two sit on the same line at
                // opposite ends.
                topToTop = R.id.txtTitle
                setMargins(AndroidUtilities.dp(10f), AndroidUtilities.dp(10f), AndroidUtilities.dp(10f), 0)
            })

        adapter = ServiceAdapter<ServicePage>(
            { _, _ ->
                ServicesListView(context)
            },
            { item, position, view ->
                if (view is ServicesListView) {
                    // The column count is read from the card's field each time a page is bound, so
                    // pages bound after bindSection use the current grid width.
                    view.bindItems(columns, item)
                }
            }
        )

        viewPager = ViewPager2(context).apply {
            this.id = R.id.viewPager
            orientation = ViewPager2.ORIENTATION_HORIZONTAL

            // The right-to-left direction is set only on API 17 and later, where
            // View.layoutDirection exists. It makes the first page sit at the right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutDirection = View.LAYOUT_DIRECTION_RTL

            this.adapter = this@ServicesView.adapter
        }
        (viewPager.getChildAt(0) as RecyclerView).isNestedScrollingEnabled =
            false
        contentView.addView(
            viewPager,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = R.id.txtTitle
                // The pager is pinned between the title and the dots, so its height falls between
                // those two views.
                bottomToTop = R.id.dots_indicator
            })

        dotsIndicator = DotsIndicator(context).apply {
            this.id = R.id.dots_indicator
            selectedDotColor = ContextCompat.getColor(context, R.color.svc_indicator_selected)
            dotsColor = ContextCompat.getColor(context, R.color.svc_indicator_color)
            // The served dotsindicator (4.2) takes the dot size, spacing, corner radius and width
            // factor (10, 4, 8 dp and 2.5) only from XML attributes, so the defaults apply here.
            // This matches the pager's right-to-left direction so the dots line up with the pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutDirection = View.LAYOUT_DIRECTION_RTL
            // Binding to the pager lets the dots track page changes. The dot count is refreshed
            // again after each rebuild.
            setViewPager2(viewPager)
        }
        contentView.addView(
            dotsIndicator,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = R.id.viewPager
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // The margins are converted from dp: 8 above the dots and 16 below them.
                setMargins(0, ScreenUtils.dpToPx(context, 8).toInt(), 0, ScreenUtils.dpToPx(context, 16).toInt())
            })
    }

    private fun onEditClick(view: View?) {
        showEditSheet()
        // After the sheet opens, the first guide moves to its next step, but only once it has been
        // built and shown.
        guideItems.firstOrNull()?.second?.showNext()
    }

    private fun rebuildPages() {
        // Each page holds one full grid of rows x columns services
        val capacity = rows * columns
        // Example: 2 rows and 4 columns give a capacity of 8, so 19 services become pages of 8, 8
        // and 3 with ids "0", "1" and "2". chunked rejects a size of zero or less, so when
        // services is non-null, both rows and columns must be positive. A null section or a null
        // service list yields no pages.
        val pagesSource = section?.services?.chunked(capacity) ?: emptyList()
        val pages = mutableListOf<ServicePage>().apply {
            pagesSource.forEachIndexed { index, serviceItems ->
                add(
                    ServicePage(
                        id = index.toString(), services = serviceItems
                    )
                )
            }
        }
        // The pager jumps to the first page without animation before the new list is set, so it
        // does not stay on an index that the new page count may no longer have.
        viewPager.setCurrentItem(0, false)
        adapter.setItems(pages)
        // The dots are redrawn so that their count matches the new number of pages.
        dotsIndicator.refreshDots()
    }

    private fun showEditSheet() {
        // ViewPager2 holds its pages in an inner RecyclerView at child 0. The first icon height of
        // the visible page is passed to the dialog. When no page is laid out, the height of an
        // empty cell is measured instead.
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        // ViewPager2 lays out its pages with a LinearLayoutManager, so this cast matches its inner
        // RecyclerView.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val servicesListView = layoutManager.findViewByPosition(
            layoutManager.findFirstVisibleItemPosition()
        ) as? ServicesListView
        // A MeasureSpec of 0 is UNSPECIFIED, so the fresh icon view reports its natural height.
        // This fallback runs only when no ServicesListView page is found. A page that is found but
        // empty passes its 0 height on unchanged.
        val firstViewHeight = servicesListView?.getItemHeight() ?: ServiceIconView(context).apply { measure(0, 0) }.measuredHeight
        val sheet = FavoriteServicesEditDialog(
            context, firstViewHeight, sectionItem, secondSectionItem, object :
                FavoriteServicesEditDialog.ServicesChangeListener {
                override fun onServicesChanged(servicesList: ArrayList<ServiceItem2>?) {
                    // A null list from the dialog is stored as an empty list, which rebuilds to
                    // zero pages. When no section is bound, the assignment is skipped but the
                    // rebuild still runs.
                    section?.services = servicesList ?: emptyList()
                    rebuildPages()
                }
            }
        )
        sheet.show(
            ApplicationLoader.mainActivity.supportFragmentManager,
            "EditFavoriteServicesBottomSheetDialog"
        )
    }

    override fun onSectionSelected(lockAble: Lockable) {
        Log.d("ROBIN", "cancelShowGuide: ")
        // Cancelling dismisses the first guide if it was built and stops any pending delayed show.
        // In both cases the lock is released.
        guideItems.firstOrNull()?.second?.dismiss()
        guideJob?.cancel()
        lockAble.unlock()
    }

    override fun onSectionRemoved(lockAble: Lockable) {
        // Any running guide is cleared first, so a new delayed show never overlaps an earlier one.
        onSectionSelected(lockAble)
        // A section without guides has nothing to show.
        if (guideItems.isEmpty()) return
        Log.d("ROBIN", "showGuide: ")
        // Wait briefly, then show the guide on the main thread unless it was cancelled meanwhile
        guideJob = CoroutineScope(Dispatchers.Default).launch {
            // The half-second wait runs off the main thread. A cancel during the wait ends the
            // coroutine before anything is shown.
            delay(500)
            withContext(Dispatchers.Main) {
                Log.d("ROBIN", "showGuide2: ")
                // The job is checked again on the main thread, so a cancel that lands after the
                // delay still stops the show.
                if (guideJob!!.isActive) {
                    // Dismissing the built view marks it as shown and releases the lock.
                    val introView = guideItems[0].first.onDismiss { materialIntroView, _ ->
                        materialIntroView.markShown()
                        lockAble.unlock()
                    }.build()
                    // The built view is stored back into the list, so later dismiss and showNext
                    // calls reach this instance.
                    guideItems[0] = guideItems[0].first to introView
                    // The show call receives the lock, a callback that locks it, and a callback
                    // that routes through onSectionSelected, which dismisses the guide, cancels
                    // the job and unlocks.
                    introView.show(
                        ApplicationLoader.mainActivity, lockAble, { lockAble.lock() }, {}, { (onSectionSelected(lockAble)) })
                }
            }
        }
    }

    fun bindSection(
        sectionItem: SectionItem,
        secondSectionItem: SectionItem?
    ) {
        this.sectionItem = sectionItem
        this.secondSectionItem = secondSectionItem
        // When the data is not UserFavoriteServicesData, the method returns here. Both section
        // item fields are already updated, but the section, counts, guides and pages from the
        // previous bind are left in place.
        section = sectionItem.data as? UserFavoriteServicesData ?: return
        rows = section?.rows ?: 0
        columns = section?.columns ?: 0
        val sectionGuides: List<SectionGuide>? = sectionItem.sectionInfo?.sectionGuides
        // The guide list is cleared and rebuilt only when the new section has guides. A section
        // without guides keeps the previous guide entries.
        if (!sectionGuides.isNullOrEmpty()) {
            guideItems.clear()
            // Every guide gets its own builder. Each one targets the edit button, is keyed by the
            // section id, and shares a GuideListener. Views are built later, in onSectionRemoved.
            sectionGuides.forEachIndexed { index, guide ->
                MaterialIntroView
                    .Builder(ApplicationLoader.mainActivity)
                    .setDismissOnTouch(true)
                    .setImageUrl(guide.imageUrl)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.MINIMUM)
                    .setPerformClick(true)
                    .setDelayMillis(-1)
                    .setShowOnce(true)
                    .setSkipEnabled(true)
                    .setInfoText(guide.text)
                    .setShapeType(ShapeType.CIRCLE)
                    .setTarget(editButton)
                    .setColor(Color.parseColor("#212121"))
                    .setUsageId(sectionItem.id)
                    .setHelpEnabled(true)
                    .setListener(GuideListener())
                    .setIconDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_round_arrow_forward_ios_24
                        )
                    )
                    .setPositiveText(context.getString(R.string.services_intro_understood_text))
                    .setNegativeText(context.getString(R.string.services_intro_cancel_text))
                    .let { guideItems.add(it to null) }
            }
        }
        // Pages are rebuilt only after the counts are set, because the page capacity depends on
        // them.
        rebuildPages()
    }

    /**
     * Confirming a guide marks it as shown before hiding it. Skipping only hides it.
     */
    private class GuideListener : MaterialIntroListener {
        override fun onSkipped(materialIntroView: MaterialIntroView) {
            materialIntroView.hide()
        }

        override fun onConfirmed(materialIntroView: MaterialIntroView) {
            materialIntroView.markShown()
            materialIntroView.hide()
        }
    }

    /**
     * Shows one page of the pager as a grid of ServiceIconView cells. Its adapter is replaced with
     * the page's services on each bind.
     */
    class ServicesListView(context: Context) : FrameLayout(context) {
        private lateinit var adapter: ServiceAdapter<ServiceItem2>
        private lateinit var rvList: RecyclerView

        init {
            setupList()
        }

        private fun setupList() {
            // MATCH_PARENT in both directions makes each page fill the pager, as ViewPager2
            // requires of its page views.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
            )
            adapter = ServiceAdapter<ServiceItem2>(
                { _, _ ->
                    ServiceIconView(context)
                },
                { item, position, view ->
                    if (view is ServiceIconView) {
                        view.setData(item)
                    }
                }
            )
            rvList = RecyclerView(context).apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = this@ServicesListView.adapter
                // Nested scrolling and change animations are turned off, so the grid does not
                // scroll inside the pager and rebinding a cell does not flash.
                isNestedScrollingEnabled = false
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
            addView(
                rvList,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
            )
        }

        fun bindItems(columns: Int, item: ServicePage?) {
            if (item != null) {
                // A new GridLayoutManager is set on every bind, so a page rebound with a different
                // column count relays out at that width. GridLayoutManager needs at least one
                // column.
                rvList.layoutManager = GridLayoutManager(context, columns)
                // A page with null items is shown as an empty grid.
                adapter.setItems(item.items ?: emptyList())
            }
        }

        fun getItemHeight(): Int {
            // Returns 0 for an empty page, and also when the first cell has not been laid out yet,
            // since findViewByPosition then returns null.
            if (adapter.itemCount == 0) {
                return 0
            }
            val layoutManager = rvList.layoutManager as? GridLayoutManager
            val firstItemView = layoutManager?.findViewByPosition(0)
            return firstItemView?.height ?: 0
        }
    }
}
