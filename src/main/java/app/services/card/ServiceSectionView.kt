/*
 * Shows a section of ad cards as horizontally swipeable pages of grids, with a dots indicator
 * below. bindItem takes an AdGridSection from the SectionItem, splits its ad items into pages of
 * columns times rows cells and submits them to the ViewPager2's adapter. Each page is a
 * SectionRowView whose RecyclerView lays its items out with a GridLayoutManager, and each cell is
 * an AdCardView that loads the image and wires the link click. The columns and rows fields are
 * written in bindItem and read later by the page binder.
 */
package app.services.card

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import actions.ActionHandler
import adapter.ItemAdapter
import app.display.ScreenUtils
import app.home.section.AdGridSection
import app.home.section.AdItem
import app.home.section.SectionItem
import app.home.section.SectionRow
import app.melvavio.main.R
import com.google.android.material.card.MaterialCardView
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import ir.velsavan.iptv.helper.GlideImageHelper

class ServiceSectionView(context: Context) : LinearLayout(context), SectionBindable {

    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: ItemAdapter<SectionRow>
    private lateinit var dotsIndicator: DotsIndicator
    /**
     * Page size factors set by bindItem; rows is also the span count handed to every page's grid.
     */
    private var columns = 0
    private var rows = 0

    init {
        buildLayout()
    }

    private fun buildLayout() {
        // Inside apply, orientation and resources resolve to this LinearLayout, so the view itself
        // becomes vertical; only the margins belong to the params.
        this.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            orientation = VERTICAL
            setMargins(
                0,
                resources.getDimension(R.dimen.svc_card_margin_top).toInt(),
                0,
                resources.getDimension(R.dimen.svc_card_margin_bottom).toInt()
            )
        }
        // Builds each page as a SectionRowView; the binder reads rows when a page binds, so pages
        // use the value from the latest bindItem.
        adapter = ItemAdapter(
            itemFactory = { parent, viewType ->
                SectionRowView(context)
            },
            binder = { item, position, itemView ->
                if (itemView is SectionRowView) {
                    itemView.bindRow(rows, item)
                }
            },
            diffUtilCallback = SectionDiffCallback()
        )
        viewPager = ViewPager2(context)
        viewPager.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            adapter = this@ServiceSectionView.adapter
        }

        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, so nested
        // scrolling and padding clipping are set on that child.
        val rvList = viewPager.getChildAt(0) as RecyclerView
        rvList.isNestedScrollingEnabled = false
        rvList.clipToPadding = false

        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        dotsIndicator = DotsIndicator(context).apply {
            visibility = View.GONE
            dotsColor = ContextCompat.getColor(context, R.color.pageIndicatorColor)
            selectedDotColor = ContextCompat.getColor(context, R.color.pageIndicatorColorSelected)
            // The served dotsindicator (4.2) takes the dot size, spacing, corner radius and width
            // factor (10, 4, 8 dp and 2.5) only from XML attributes, so the defaults apply here.
        }
        // Centers the wrap_content indicator horizontally under the pager.
        gravity = Gravity.CENTER
        // Links the dots to the pager so the selected dot follows page changes.
        dotsIndicator.setViewPager2(viewPager)

        val indicatorParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, ScreenUtils.dpToPx(context, 8).toInt(), 0, 0)
        }
        addView(dotsIndicator, indicatorParams)
    }
    override fun bindItem(sectionItem: SectionItem, i: Int) {

        // Anything other than an AdGridSection leaves the view as it was.
        val sectionData = sectionItem.data as? AdGridSection ?: return

        // columns takes the section's row and rows takes its column. Example: row 2 and column 3
        // give pages of 6 cells, so 14 items become pages of 6, 6 and 2, each laid out 3 per line.
        columns = sectionData.row ?: 0
        rows = sectionData.column ?: 0
        // One page per chunk of the grid's cell count
        val list = if (columns * rows > 0) sectionData.adItems?.chunked(columns * rows) ?: emptyList() else emptyList()
        // Each page's id is its index as a string, which SectionDiffCallback compares for content.
        val mlts = list.mapIndexed { index, list ->
           SectionRow(index.toString(), list)
        }
        adapter.submitList(mlts)

        // Hidden first on every bind so a rebind with one page or a non-scrollable section clears
        // an earlier visible state.
        dotsIndicator.visibility = View.GONE
        if (sectionData.scrollable == true && list.size > 1) {
            // Shown only for scrollable sections with at least two pages; the change is posted to
            // run later on the UI thread.
            dotsIndicator.post {
                dotsIndicator.visibility = View.VISIBLE
                dotsIndicator.requestLayout() // Force layout update
            }
        }
    }

    class SectionRowView(context: Context) : FrameLayout(context) {

        private lateinit var rvList: RecyclerView
        private lateinit var adapter: ItemAdapter<AdItem>

        init {
            setupRecycler()
        }

        private fun setupRecycler() {
            // ViewPager2 requires every page to be match_parent in both directions; the 12 dp side
            // margins inset the grid within the page.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
            ).apply {
                leftMargin = ScreenUtils.dpToPx(context, 12).toInt()
                rightMargin = ScreenUtils.dpToPx(context, 12).toInt()
            }

            adapter = ItemAdapter(
                itemFactory = { parent, viewType ->
                    AdCardView(context)
                },
                binder = { item, position, itemView ->
                    if (itemView is AdCardView) {
                        itemView.setData(item)
                    }
                },
                diffUtilCallback = AdDiffCallback()
            )

            // With nested scrolling off, the grid doesn't dispatch nested scroll events to its
            // ancestors.
            rvList = RecyclerView(context).apply {
                overScrollMode = OVER_SCROLL_NEVER
                adapter = this@SectionRowView.adapter
                isNestedScrollingEnabled = false
            }
            
            addView(rvList, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ))
        }

        /**
         * A null row is ignored. Each bind sets a fresh GridLayoutManager with colum spans, which
         * must be at least 1; bindItem creates pages only when the cell count is positive.
         */
        fun bindRow(colum: Int, item: SectionRow?) {
            item?.let {
                rvList.layoutManager = GridLayoutManager(context, colum)
                adapter.submitList(it.items)
            }
        }



        /**
         * Ad cell themed with AppTheme_Services: a flat, rounded card whose height follows its
         * width.
         */
        class AdCardView(
            context: Context
        ) : ConstraintLayout(ContextThemeWrapper(context, R.style.AppTheme_Services)) {

            private lateinit var imgAd: ImageView
            private lateinit var cvContainer: MaterialCardView

            init {
                setupCard()
            }

            private fun setupCard() {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                ).apply {
                    val margin = ScreenUtils.dpToPx(context, 4).toInt()
                    setMargins(margin, margin, margin, margin)
                }

                cvContainer = MaterialCardView(context).apply {
                    cardElevation = 0f
                    radius = ScreenUtils.dpToPx(context, 8)
                }

                // A 0 by 0 size with all four edges bound to the parent and a 2.5:1 ratio makes
                // the card fill the width and take its height from it: a 250 px wide cell gets a
                // 100 px tall card.
                val p = LayoutParams(0, 0 ).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    dimensionRatio ="2.5:1"
                }
                addView(cvContainer, p)

                imgAd = ImageView(context)
                cvContainer.addView(imgAd, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ))
            }

            /**
             * The image loads only when imageUrl is set.
             */
            fun setData(item: AdItem?) {

                item?.imageUrl?.let {
                    GlideImageHelper.loadRoundedImage(context, imgAd, it)
                }
                // The listener is cleared first because cards are recycled; without this, a card
                // for an ad with no link would keep the previous ad's action. Setting a new
                // listener makes the card clickable again.
                cvContainer.setOnClickListener(null)
                cvContainer.isClickable = false
                item?.link?.let { act ->
                    cvContainer.setOnClickListener {
                        ActionHandler.getInstance().handleLink(act)
                    }
                }
            }
        }

        /**
         * Items match only when equal as whole objects; contents match when ids are equal.
         */
        class AdDiffCallback : DiffUtil.ItemCallback<AdItem>() {
            override fun areItemsTheSame(old: AdItem, new: AdItem) = old == new
            override fun areContentsTheSame(old: AdItem, new: AdItem) = old.id == new.id
        }
    }

    class SectionDiffCallback : DiffUtil.ItemCallback<SectionRow>() {
        /**
         * Pages count as the same when they have equal item counts and the old page contains every
         * new item; a null old list makes them differ. Example: [a, b] and [b, a] match, while [a,
         * b] and [a, c] don't.
         */
        override fun areItemsTheSame(old: SectionRow, new: SectionRow)=  old.items?.size == new.items?.size && old.items?.containsAll(new.items ?: emptyList())?:false
        /**
         * Contents compare the page ids, which are page indexes.
         */
        override fun areContentsTheSame(old: SectionRow, new: SectionRow) = old.id == new.id
    }

}
