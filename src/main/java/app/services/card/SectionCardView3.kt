/*
 * Shows a voice-chat group section as a card with a grid of cells above a footer. The constructor
 * builds the whole view tree once: card styling, a vertical content layout, then the grid, then
 * the footer, so the grid always sits above the footer. bindItem reuses that tree for each
 * VoiceChatGroupSection. It pushes the items into the shared adapter, updates the column count and
 * footer, and decides whether the whole card is clickable. Each grid cell inflates its own layout
 * and sends clicks on its item to ActionHandler.
 */
package app.services.card

import app.services.card.ServiceCardView as SectionFooterView
import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.melvavio.main.R
import com.google.android.material.card.MaterialCardView
import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.services.util.recyclerView.OrientationAwareRecyclerView
import ir.velsavan.iptv.helper.GlideImageHelper
import ir.velsavan.iptv.helper.NumberFormatter
import app.display.ScreenUtils
import app.home.section.GroupVoiceChatItem
import app.home.section.SectionInfo
import app.home.section.SectionItem
import app.home.section.VoiceChatGroupSection
import adapter.ItemAdapter
import actions.ActionHandler

class SectionCardView3(context: Context) :
    MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)), SectionBindable {
    private lateinit var contentView: LinearLayout
    private lateinit var recyclerView: OrientationAwareRecyclerView
    private lateinit var sectionFooter: SectionFooterView
    /**
     * Built once in setupRecyclerView and reused across binds, so submitList diffs each new
     * section's items against the previously shown ones.
     */
    private lateinit var mAdapter: ItemAdapter<GroupVoiceChatItem>
    /**
     * Kept as a field so bindItem can change spanCount later without building a new layout
     * manager.
     */
    private lateinit var gridLayoutManager: GridLayoutManager

    init {
        // Must run during construction because bindItem reads the lateinit fields, which would
        // throw if they were not yet assigned.
        setupLayout()
    }

    /**
     * Needs contentView to exist already; because it appends the footer, calling it after
     * setupRecyclerView places the footer under the grid.
     */
    private fun addFooter() {
        sectionFooter = SectionFooterView(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = ScreenUtils.dpToPx(context, 8).toInt()
        layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 8).toInt()
        contentView.addView(sectionFooter, layoutParams)
    }

    private fun setupLayout() {
        val layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These are RecyclerView.LayoutParams, so the margins take effect when the card is placed
        // directly in a RecyclerView.
        layoutParams.setMargins(
            resources.getDimension(R.dimen.svc_card_margin_side).toInt(),
            resources.getDimension(R.dimen.svc_card_margin_top).toInt(),
            resources.getDimension(R.dimen.svc_card_margin_side).toInt(),
            resources.getDimension(R.dimen.svc_card_margin_bottom).toInt()
        )
        this.layoutParams = layoutParams

        // With COMPLEX_UNIT_PX the value comes back unchanged, so the radius is simply the
        // dimension in pixels.
        radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.svc_card_corner_radius),
            context.resources.displayMetrics
        )
        setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        cardElevation = resources.getDimension(R.dimen.svc_card_elevation)

        contentView =
            LinearLayout(context).apply {
                id = R.id.contentView
                orientation = LinearLayout.VERTICAL
                setPaddingVertical(ScreenUtils.dpToPx(context, 16).toInt())

            }
        addView(contentView)
        // contentView must be assigned before these two calls, since both add children to it;
        // their order sets grid-then-footer.
        setupRecyclerView()
        addFooter()

    }

    /**
     * Opens the section's actionLink through the shared ActionHandler instance.
     */
    private fun onFooterClick(content: SectionInfo, view: View) {
        ActionHandler.getInstance().handleLink(content.actionLink)
    }

    private fun setupRecyclerView() {
        // Three columns is only the starting value; a section that supplies column overrides it in
        // bindItem.
        gridLayoutManager = GridLayoutManager(context, 3)
        mAdapter = ItemAdapter(
            { viewGroup, position ->
                GroupVoiceChatCellView(context)
            },
            { item, position, itemView ->
                if (itemView is GroupVoiceChatCellView) {
                    itemView.bindItem(item)
                }
            },
            diffUtilCallback = object : DiffUtil.ItemCallback<GroupVoiceChatItem>() {
                // Uses equals, so any changed field makes the cell rebind.
                override fun areContentsTheSame(
                    oldItem: GroupVoiceChatItem,
                    newItem: GroupVoiceChatItem
                ): Boolean = oldItem == newItem

                // Items with the same id count as the same entry, so an edited item is updated in
                // place rather than removed and inserted.
                override fun areItemsTheSame(
                    oldItem: GroupVoiceChatItem,
                    newItem: GroupVoiceChatItem
                ): Boolean = oldItem.id == newItem.id
            }
        )
        // This local name shadows the field; it is copied into the field just below.
        val recyclerView = OrientationAwareRecyclerView(context).apply {
            id = R.id.recyclerView
            layoutManager = gridLayoutManager

            // Nested scrolling is turned off on this view before the adapter is attached.
            ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = mAdapter
        }
        this.recyclerView = recyclerView

        contentView.addView(
            recyclerView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Data that is not a VoiceChatGroupSection is ignored, leaving whatever was bound before on
     * screen.
     */
    override fun bindItem(sectionItem: SectionItem, position: Int) {
        val content = sectionItem.data

        if (content is VoiceChatGroupSection) {
            // A null column keeps the previous span count, for example a section with 4 followed
            // by one with null still shows 4 columns.
            content.column?.let {
                gridLayoutManager.spanCount = it
            }
            mAdapter.submitList(content.groupVoiceChatItems)
            sectionFooter.setData(sectionItem.sectionInfo)
            setOnClickListener(null)
            isClickable = false
            sectionItem.sectionInfo?.run {
                // Without a footer button the whole card opens the section link
                if (buttonText.isNullOrEmpty() && actionLink != null) {
                    // The listener is cleared on every bind and set again only for such sections.
                    setOnClickListener { view -> onFooterClick(this, view) }
                }
            }
        }


    }


    /**
     * A grid cell: a ConstraintLayout wrapping an inflated layout with a round image and a name.
     */
    class GroupVoiceChatCellView(context: Context) : ConstraintLayout(context) {

        private var imageView: ImageView? = null
        private var nameView: TextView? = null

        init {
            // Inflated without attaching, then added explicitly, so the inflated root becomes this
            // view's only child.
            val itemView: View = LayoutInflater.from(context)
                .inflate(R.layout.home_page_group_of_voice_chat_cell, this, false)
            addView(itemView)
            this.let {
                imageView = itemView.findViewById<ImageView>(R.id.contact_imageview)
                nameView = itemView.findViewById<TextView>(R.id.contact_name)

                // Font, size and colour are set once here, not on each bind.
                nameView?.let { nameView ->
                    nameView.typeface = ThemeUtils.getTypeface()
                    nameView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        nameView.resources.getDimension(R.dimen.svc_icon_font_size)
                    )
                    nameView.setTextColor(ThemeUtils.getColor("services_icon_title_color"))
                }
            }

        }

        private fun onItemClick(content: GroupVoiceChatItem?, view: View) {
            ActionHandler.getInstance().handleLink(content?.actionLink)
        }
        /**
         * Safe to call repeatedly on a recycled cell, because image, text and click listener are
         * all reset each time.
         */
        fun bindItem(content: GroupVoiceChatItem?) {

            // A null item or null imageUrl loads no image; the previous picture is cleared first.
            imageView?.setImageDrawable(null)
            content?.let {
                content.imageUrl?.let { imageUrl ->
                    GlideImageHelper.loadCircleImage(context, imageView, imageUrl)
                }

            }

            nameView?.let {
                // If the formatter returns null the text becomes empty, so a recycled cell never
                // keeps the previous name.
                it.text = NumberFormatter.format(content?.name) ?: ""
            }

            // The listener is replaced on each bind and captures this content; with null content
            // the link passed on is null.
            setOnClickListener { view -> onItemClick(content, view) }

        }
    }


}
