/*
 * Builds a home-page card that shows a movie collection section as a vertical list of category
 * rows, with a footer below them; each row is a title over a horizontal, snapping list of movie
 * cards. The host calls bindItem, which stores the section id and column count, fills the footer,
 * sets whether the card is clickable and submits the categories. The outer adapter's binder then
 * passes those stored values to each row's bind. Rows ask for more items through
 * NotificationCenter and show pages that arrive as collectionItemsLoaded, listening only while
 * attached.
 */
package ir.jallavan.services.ui.homePage.homePageCells

import actions.ActionHandler
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.melvavio.main.R
import app.services.card.MovieCardView
import app.services.card.SectionBindable
import app.services.card.ServiceCardView
import com.google.android.material.card.MaterialCardView
import ir.jallavan.messenger.NotificationCenter
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.services.util.recyclerView.GravitySnapHelper
import ir.jallavan.services.util.recyclerView.OrientationAwareRecyclerView
import app.home.section.MovieCategory
import app.home.section.MovieCollectionSection
import app.home.section.MovieItem
import app.home.section.SectionInfo
import app.home.section.SectionItem
import app.home.section.SectionPage
import org.jallavan.messenger.voip.ui.UserConfig
import adapter.ItemAdapter
import recycler.MovieItemAdapter
import app.display.ScreenUtils
import views.EmptyStateView

@SuppressLint("ViewConstructor")
class CollectionListView(context: Context) :
    MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)),
    SectionBindable {

    /**
     * Section id from bindItem, handed to every row and sent back in each row's load-more request.
     */
    private var sectionTitle: String? = null
    /**
     * How many items fit across the row width; it stays 3.2 until a section supplies a column
     * value.
     */
    private var widthDivisor = 3.2f
    private lateinit var adapter: ItemAdapter<MovieCategory>
    private lateinit var recyclerView: OrientationAwareRecyclerView
    private lateinit var sectionFooter: ServiceCardView
    private lateinit var contentView: LinearLayout

    init {
        initView()
    }

    private fun initView() {
        // Uses RecyclerView params because this card is itself an item of the surrounding list.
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

        // getDimension already returns pixels, so converting with COMPLEX_UNIT_PX leaves the value
        // as it is.
        radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.svc_card_corner_radius),
            context.resources.displayMetrics
        )

        setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        cardElevation = resources.getDimension(R.dimen.svc_card_elevation)

        contentView = LinearLayout(context).apply {
            id = R.id.contentView
            orientation = LinearLayout.VERTICAL
        }
        addView(contentView)

        // The recycler view is added before the footer, so the footer sits below the rows inside
        // contentView.
        setupRecyclerView()
        addSectionFooter()
    }

    private fun addSectionFooter() {
        sectionFooter = ServiceCardView(context)
        contentView.addView(sectionFooter,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = ScreenUtils.dpToPx(context, 8).toInt()
                bottomMargin = ScreenUtils.dpToPx(context, 8).toInt()
            }
        )
    }

    /**
     * Hands the section's action link to the shared ActionHandler, so the link decides where the
     * click leads.
     */
    private fun onSectionFooterClick(section: SectionInfo, v: View) {
        ActionHandler.getInstance().handleLink(section.actionLink)
    }

    private fun setupRecyclerView() {
        adapter = ItemAdapter(
            itemFactory = { parent, viewType -> CollectionListItemView(context) },
            binder = { item: MovieCategory, pos: Int, view: View ->
                if (view is CollectionListItemView) {
                    // Reads the fields at bind time; bindItem sets them before submitList, so rows
                    // bound from a new list get that section's divisor and id.
                    view.bind(widthDivisor, sectionTitle, item)
                }
            },
            diffUtilCallback = CollectionListDiffCallback()
        )

        recyclerView = OrientationAwareRecyclerView(context).apply {
            id = R.id.recyclerView
            // Turns off nested scrolling so this inner list does not join in nested scrolling with
            // the surrounding list.
            setNestedScrollingEnabled(false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setLayoutManager(
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            )
            setAdapter(this@CollectionListView.adapter)
        }

        contentView.addView(
            recyclerView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bindItem(section: SectionItem, position: Int) {
        // Data of any other type returns at once and leaves the previous section's title, divisor,
        // footer, listener and list in place.
        val item = section.data as? MovieCollectionSection ?: return
        sectionTitle = section.id
        // A null column keeps whatever divisor is already stored, either the last section's or the
        // 3.2 default.
        item.column?.let {
            widthDivisor = it.toFloat()
        }
        // setOnClickListener makes the view clickable even when given null, so clickable is
        // cleared afterwards and is set again only if a new listener is added.
        setOnClickListener(null)
        isClickable = false
        section.sectionInfo?.let { info ->
            sectionFooter.setData(info)
            // The whole card becomes clickable only when the footer has no button text but a link
            // exists; each bind clears the previous listener first.
            if (info.buttonText.isNullOrEmpty() && info.actionLink != null)
                setOnClickListener { v ->
                    onSectionFooterClick(info, v)
                }
        }

        // The adapter was given CollectionListDiffCallback, so rows whose category id stays the
        // same are kept and rebound rather than rebuilt.
        adapter.submitList(item.collectionItems)
    }

    /**
     * One category row, a title over a horizontal list of movie cards, which also receives pages
     * of further items for its category.
     */
    class CollectionListItemView(context: Context) : LinearLayout(context),
        NotificationCenter.NotificationCenterDelegate {

        private var sectionTitle: String? = null
        private var widthDivisor = 3.2f
        /**
         * Stays null until the first bind with a non-null category, and both the load-more request
         * and the notification match read it.
         */
        private var item: MovieCategory? = null
        private lateinit var adapter: MovieItemAdapter<MovieItem>
        private lateinit var titleView: TextView
        private lateinit var recyclerView: OrientationAwareRecyclerView

        init {
            initLayout()
        }

        private fun initTitleView() {
            titleView = TextView(context).apply {
                id = R.id.svc_title
                val smallPad = ScreenUtils.dpToPx(context, 8).toInt()
                setPadding(smallPad, smallPad, smallPad, smallPad)
                typeface = ThemeUtils.getTitleTypeface()
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.svc_title_font_size)
                )
                setTextColor(ThemeUtils.getColor("services_sub_title_color"))
            }
            addView(titleView,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = ScreenUtils.dpToPx(context, 8).toInt()
                    rightMargin = ScreenUtils.dpToPx(context, 8).toInt()
                }
            )
        }

        private fun initLayout() {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, ScreenUtils.dpToPx(context, 4).toInt(), 0, 0)
            }

            orientation = VERTICAL

            // The title is added first, so it sits above the card list.
            initTitleView()
            initRecyclerView()
        }

        private fun initRecyclerView() {
            adapter = MovieItemAdapter(
                createHolder = { parent, _ -> MovieCardView(context) },
                createEmptyStateHolder = { parent -> EmptyStateView(context) },
                bindHolder = SectionItemBinder,
                // asks for the next page while the category still has more items
                virtualCount = { columnPosition: Int ->
                    if (item?.hasContinue == true) {
                        // Sends the stored section id, the category id and its next start id; the
                        // lambda returns true only when it posts this request.
                        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
                            NotificationCenter.loadMoreCollectionItems, sectionTitle, item?.id, item?.nextStartId
                        )
                        true
                    } else {
                        false
                    }
                },
                areItemsTheSame = SectionItemDiffCallback()
            )

            recyclerView = OrientationAwareRecyclerView(context).apply {
                setNestedScrollingEnabled(false)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                setLayoutManager(
                    object : LinearLayoutManager(
                        context,
                        RecyclerView.HORIZONTAL,
                        false
                    ) {
                        // sizes each item to a fraction of the list width, with more columns in landscape
                        override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                            // Worked example: with a divisor of 3.2 and a 1080 px wide list, each
                            // item gets 337 px, less 16 dp (48 px at density 3), which gives 289
                            // px; in landscape the divisor becomes 7.2, so a 1080 px list gives
                            // 150 − 48 = 102 px.
                            val divisor =
                                if (getContext().getResources()
                                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                )
                                    widthDivisor + 4
                                else widthDivisor
                            if (lp != null) {
                                // Uses the layout manager's current width, so the item size
                                // follows the list's measured width and the latest widthDivisor.
                                val itemWidth = (width.toFloat() / divisor).toInt()
                                lp.width = itemWidth - ScreenUtils.dpToPx(
                                    getContext(),
                                    16
                                ).toInt()
                            }
                            // Always returns true, so the params are accepted after being resized
                            // and are never regenerated.
                            return true
                        }
                    })
                setAdapter(this@CollectionListItemView.adapter)
                // Attached after the layout manager and adapter are set on this list.
                val mGravitySnapHelper = GravitySnapHelper(Gravity.END)
                mGravitySnapHelper.setSpeed(1f)
                mGravitySnapHelper.attachToRecyclerView(this)
            }

            addView(
                recyclerView,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, ScreenUtils.dpToPx(context, 4).toInt(), 0, 0)
                }
            )
        }

        override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
            if (id == NotificationCenter.collectionItemsLoaded) {
                // Any other argument count clears the list of every attached row, whatever
                // category it shows.
                if (args.size == 1) {
                    val newSection = args[0] as SectionPage
                    // Every row receives every page, so only the row whose category id matches the
                    // page subtitle shows it; the home page has already appended it to the
                    // category's own list.
                    if (newSection.subtitle == item?.id) {
                        adapter.setItems(item?.subCollectionItems)
                    }
                } else {
                    adapter.reset()
                }
            }
        }

        /**
         * d1 is the width divisor, b1 the section id and c the category; a null category returns
         * before any field or view changes.
         */
        fun bind(d1: Float, b1: String?, c: MovieCategory?) {
            item = c ?: return
            sectionTitle = b1

            titleView.text = item?.title
            // Clears the old category's cards before the new list is set, because rows are reused
            // for different categories.
            adapter.clearItems()

            // Updated before the items are set, so cards laid out for the new category use its
            // divisor.
            widthDivisor = d1
            adapter.setDelay(100)
            adapter.setItems(item?.subCollectionItems)
        }

        /**
         * The observer is registered only while attached, so detached rows neither receive pages
         * nor leak; on attach the row shows its category's list again, with any page that came
         * meanwhile, and stops waiting, so a later scroll asks again.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            adapter.setItems(item?.subCollectionItems)
            adapter.attachTo(recyclerView)
            adapter.setPrefetchCount(5)
            NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(
                this,
                NotificationCenter.collectionItemsLoaded
            )
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            // Detaches the adapter before the observer is removed, mirroring attach in reverse.
            adapter.detachFrom(recyclerView)
            NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(
                this,
                NotificationCenter.collectionItemsLoaded
            )
        }

    }

}
