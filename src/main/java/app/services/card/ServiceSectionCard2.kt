/*
 * Builds a themed card for a section, made entirely in code, showing a vertical list of container
 * items above a footer. bindItem takes a SectionItem, chooses between compact rows (circular,
 * square icon) and wide rows (3:2 image) from the section's data, and submits the items to a
 * DiffUtil-backed adapter. It also sets a card-wide click only when the section has a link and no
 * button text. Each row is a SectionItemView filled by ItemBinder, and both row buttons and the
 * card click pass their links to ActionHandler.
 */
package app.services.card

import app.services.card.ServiceCardView as SectionFooterView
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView.LayoutParams as RecyclerLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
import app.display.ScreenUtils
import app.home.section.ContainerItem
import app.home.section.ContainerSection
import app.home.section.SectionInfo
import app.home.section.SectionItem
import app.melvavio.main.R
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.services.util.recyclerView.OrientationAwareRecyclerView
import adapter.ItemAdapter
import app.ui.loadImageWithSource as loadCircularImage
import app.ui.loadImage
import actions.ActionHandler

class ServiceSectionCard2(context: Context) : MaterialCardView(
    ContextThemeWrapper(
        context,
        R.style.AppTheme_Vod_FullScreen
    )
), SectionBindable {
    private lateinit var rvActionList: OrientationAwareRecyclerView

    private lateinit var sectionFooter: SectionFooterView

    /**
     * Created in createList and used by bindItem; the init block creates it before any bind can
     * happen.
     */
    private lateinit var mAdapter: ItemAdapter<ContainerItem>

    private lateinit var contentView: LinearLayout

    /**
     * createContainer must run first because createList and createFooter add their views to
     * contentView, a lateinit field that throws if read before it is assigned.
     */
    init {
        setupViews()
    }

    private fun createList() {
        // viewTypeSelector reads isCompact whenever the adapter asks for a view type, so a compact
        // section yields type 1 rows and any other section yields type 0.
        mAdapter = ItemAdapter(
            itemFactory = { _, viewType -> SectionItemView(context, viewType) },
            ItemBinder,
            viewTypeSelector = { if (isCompact) 1 else 0 },
            diffUtilCallback = ItemDiffCallback(),
        )

        rvActionList = OrientationAwareRecyclerView(context).apply {
            id = R.id.rvList
            // Stops the list from dispatching nested scrolls to an enclosing scrolling parent;
            // with wrap-content height the list sizes itself to all its rows.
            androidx.core.view.ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the card's height follows
        // the number of rows.
        contentView.addView(rvActionList, LinearLayout.LayoutParams(-1, -2))
    }

    private fun createFooter() {
        sectionFooter = SectionFooterView(context)
        // Added after the list, so the footer sits below the rows in the vertical contentView,
        // with 8dp above and below it.
        contentView.addView(
            sectionFooter, LinearLayout.LayoutParams(
                -1, -2
            ).apply {
                topMargin = ScreenUtils.dpToPx(context, 8).toInt()
                bottomMargin = ScreenUtils.dpToPx(context, 8).toInt()
            }
        )
    }

    private fun setupViews() {
        createContainer()
        createList()
        createFooter()
    }

    private fun createContainer() {
        // The card is laid out as a RecyclerView child that matches the parent's width and wraps
        // its height, with the same side margin on left and right.
        layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(
                resources.getDimension(R.dimen.svc_card_margin_side).toInt(),
                resources.getDimension(R.dimen.svc_card_margin_top).toInt(),
                resources.getDimension(R.dimen.svc_card_margin_side).toInt(),
                resources.getDimension(R.dimen.svc_card_margin_bottom).toInt(),
            )
        }
        // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so the radius equals
        // the pixel value of svc_card_corner_radius; for example, 24px stays 24px.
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
            // The 8dp bottom padding adds to the footer's own 8dp bottom margin.
            setPadding(0, 0, 0, AndroidUtilities.dp(8.0f))
        }

        addView(contentView)
    }

    /**
     * Its initializer runs after the init block, which works because the selector reads it only
     * when rows are created during binding.
     */
    private var isCompact: Boolean = true

    override fun bindItem(sectionItem: SectionItem, index: Int) {
        // Data that is not a ContainerSection ends the bind at once, leaving the list, footer and
        // click state as an earlier bind set them.
        val container = sectionItem.data as? ContainerSection ?: return
        // Set before submitList so the selector sees this section's mode when the adapter builds
        // rows for the new list.
        isCompact = container.hasCircularImage
        mAdapter.submitList(container.containerItems)
        setOnClickListener(null)
        // setOnClickListener marks the view clickable even when given null, so clickability has to
        // be turned off again after it.
        isClickable = false
        // A null sectionInfo leaves the footer untouched and the card unclickable.
        sectionItem.sectionInfo?.let { info ->
            sectionFooter.setData(info)
            // With non-empty button text the card stays unclickable even when actionLink is set.
            if (!info.buttonText.isNullOrEmpty()) {
                return@let
            }
            if (info.actionLink != null) {
                // A listener set by an earlier bind is cleared above, so a recycled card never
                // keeps the previous section's link.
                setOnClickListener { view ->
                    onSectionClick(info, view);
                }
            }
        }
    }

    private class ItemDiffCallback : DiffUtil.ItemCallback<ContainerItem>() {
        /**
         * Equal items are only rebound, not recreated; a changed title under an unchanged id
         * counts as a content change.
         */
        override fun areContentsTheSame(oldItem: ContainerItem, newItem: ContainerItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: ContainerItem, newItem: ContainerItem): Boolean {
            // Matching ids make DiffUtil treat two items as the same row, so a reordered list
            // moves rows instead of removing and inserting them.
            return oldItem.id == newItem.id
        }
    }

    /**
     * The adapter's viewType fixes the layout at construction: 0 gives a 3:2 image and any other
     * value a square one, while setData uses 1 to choose circular loading.
     */
    class SectionItemView(context: Context, val viewType: Int) : FrameLayout(
        ContextThemeWrapper(
            context, R.style.AppTheme_Services
        )
    ) {
        private lateinit var contentView: ConstraintLayout

        private lateinit var ivIcon: ImageView

        private lateinit var tvTitle: TextView

        private lateinit var tvDescription: TextView

        private lateinit var btnAction: MaterialButton

        init {
            buildLayout()
        }

        private fun buildLayout() {
            layoutParams = RecyclerLayoutParams(-1, -2)
            contentView = ConstraintLayout(context).apply {
                id = R.id.contentView
                setPaddingHorizontal(ScreenUtils.dpToPx(context, 8).toInt())
            }
            addView(contentView)

            ivIcon = ImageView(context).apply {
                id = R.id.ivIcon
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            contentView.addView(
                ivIcon, ConstraintLayout.LayoutParams(0, 0).apply {
                    topToTop = 0
                    bottomToBottom = 0
                    startToStart = 0
                    // The ratio is width to height; in a 60px-tall row "3:2" gives a 90px-wide
                    // image and "1:1" a 60px one.
                    dimensionRatio =
                        if (viewType == 0)
                            "3:2"
                        else
                            "1:1"
                    setMargins(0, ScreenUtils.dpToPx(context, 8).toInt(), 0, ScreenUtils.dpToPx(context, 8).toInt())
                }
            )

            btnAction = MaterialButton(
                context, null, R.attr.servicesActionButton
            ).apply {
                id = R.id.btnAction
                setPaddingHorizontal(ScreenUtils.dpToPx(context, 24).toInt())
                cornerRadius = ScreenUtils.dpToPx(context, 24).toInt()
                setTypeface(ThemeUtils.getTypeface())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_btn_text_font_size))
                setTextColor(ThemeUtils.getColor("services_btn_txt_color"))
                backgroundTintList = ColorStateList.valueOf(
                    ThemeUtils.getColor("services_btn_back_color")
                )
            }
            contentView.addView(
                btnAction, ConstraintLayout.LayoutParams(-2, -2).apply {
                    topToTop = 0
                    bottomToBottom = 0
                    endToEnd = 0
                    setMargins(ScreenUtils.dpToPx(context, 4).toInt(), 0, ScreenUtils.dpToPx(context, 4).toInt(), 0)
                }
            )

            tvTitle = TextView(context).apply {
                id = R.id.tvTitle
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
                setTypeface(ThemeUtils.getTypeface())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_title_font_size))
                setTextColor(ThemeUtils.getColor("services_title_color"))
            }
            contentView.addView(
                tvTitle, ConstraintLayout.LayoutParams(0, -2).apply {
                    topToTop = 0
                    bottomToTop = R.id.tvDescription
                    endToStart = R.id.btnAction
                    startToEnd = R.id.ivIcon
                    // Value 2 is the packed chain style, so title and description stay together as
                    // one block centred vertically instead of spreading apart.
                    verticalChainStyle = 2
                    setMargins(ScreenUtils.dpToPx(context, 8).toInt(), 0, ScreenUtils.dpToPx(context, 8).toInt(), 0)
                }
            )

            tvDescription = TextView(context).apply {
                id = R.id.tvDescription
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
                setTypeface(ThemeUtils.getTypeface())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_sub_title_font_size))
                setTextColor(ThemeUtils.getColor("services_sub_title_color"))
            }
            contentView.addView(
                tvDescription, ConstraintLayout.LayoutParams(0, -2).apply {
                    bottomToBottom = 0
                    topToBottom = R.id.tvTitle
                    startToStart = R.id.tvTitle
                    endToEnd = R.id.tvTitle
                    setMargins(0, ScreenUtils.dpToPx(context, 2).toInt(), 0, ScreenUtils.dpToPx(context, 9).toInt())
                }
            )

            // A 1dp divider along the bottom of every row, inset 6dp from each side.
            contentView.addView(
                View(context).apply {
                    setBackgroundColor(
                        androidx.core.content.ContextCompat.getColor(
                            context,
                            R.color.actionListDivider
                        )
                    )
                }, ConstraintLayout.LayoutParams(0, ScreenUtils.dpToPx(context, 1).toInt()).apply {
                    leftMargin = ScreenUtils.dpToPx(context, 6).toInt()
                    rightMargin = ScreenUtils.dpToPx(context, 6).toInt()
                    bottomToBottom = 0
                    startToStart = 0
                    endToEnd = 0
                })
        }

        /**
         * A null item clears the title, description and button text, and its button then passes a
         * null link.
         */
        fun setData(e: ContainerItem?) {
            if (viewType == 1) {
                ivIcon.loadCircularImage(e?.imageUrl)
            } else {
                ivIcon.loadImage(e?.imageUrl)
            }

            tvTitle.text = e?.title
            tvDescription.text = e?.subtitle
            btnAction.text = e?.buttonText
            // Replacing the listener on every bind keeps a recycled row from opening the previous
            // item's link; the lambda captures the item it was bound with.
            btnAction.setOnClickListener {
                ActionHandler.getInstance().handleLink(e?.actionLink)
            }
        }
    }

    /**
     * A stateless singleton shared by every card's adapter; it ignores the index and silently
     * skips any view that is not a SectionItemView.
     */
    private object ItemBinder : Function3<ContainerItem, Int, View, Unit> {
        override fun invoke(e: ContainerItem, index: Int, view: View) {
            if (view is SectionItemView) {
                view.setData(e)
            }
        }
    }

    companion object {
        /**
         * Passes the section's actionLink to ActionHandler; it is reached only through the card
         * listener set in bindItem, which requires a non-null link.
         */
        private fun onSectionClick(info: SectionInfo, view: View) {
            ActionHandler.getInstance().handleLink(info.actionLink)
        }
    }
}
