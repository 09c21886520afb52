/*
 * Draws one service tile, either a square icon above a centered title or a circular-border
 * placeholder that takes the icon's place while both are hidden. setData binds a ServiceItem2, and
 * updateView picks the mode from its placeholder flag. A tap opens the item's link through
 * ActionHandler. A long press hands the view, servicesType, adapter position and item to
 * onLongClick, and a true result marks the item as placeholder and redraws.
 */
package app.services.card

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils
import app.home.section.ServiceItem2
import app.melvavio.main.R
import ir.jallavan.rghapp.ThemeUtils
import actions.ActionHandler
import app.ui.loadImage

/**
 * servicesType defaults to -1 and is passed to onLongClick as it is; the callback can be given
 * here or later through setOnLongClickListener.
 */
internal class ServiceIconView(
    context: Context,
    var onLongClick: ((view: View, serviceType: Int, index: Int, item: ServiceItem2) -> Boolean)? = null,
    var servicesType: Int = -1,
) :
    ConstraintLayout(context) {
    private lateinit var imgIcon: ImageView
    private lateinit var txtTitle: TextView
    private lateinit var vPlaceHolder: View
    private var item: ServiceItem2? = null

    init {
        initViews()
    }

    private fun initViews() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height, plus
        // 10 dp of bottom padding.
        layoutParams = ConstraintLayout.LayoutParams(-1, -2)
        setPadding(
            0, 0, 0, ScreenUtils.dpToPx(
                context,
                10
            ).toInt()
        )

        imgIcon = ImageView(context)
        imgIcon.id = R.id.ivIcon
        // A 0 height with the 1:1 ratio makes the icon a 44 dp square. A constraint target of 0 is
        // the parent, and the icon's bottom is tied to the title's top.
        val imgIconParam = ConstraintLayout.LayoutParams(
            ScreenUtils.dpToPx(context, 44).toInt(), 0
        )
        val iconMargin = ScreenUtils.dpToPx(context, 8).toInt()
        imgIconParam.setMargins(
            iconMargin, iconMargin, iconMargin, iconMargin
        )
        imgIconParam.dimensionRatio = "1:1"
        imgIconParam.topToTop = 0
        imgIconParam.startToStart = 0
        imgIconParam.endToEnd = 0
        imgIconParam.bottomToTop = R.id.tvTitle
        addView(imgIcon, imgIconParam)

        vPlaceHolder = View(context)
        vPlaceHolder.background = androidx.core.content.res.ResourcesCompat.getDrawable(
            vPlaceHolder.context.resources,
            R.drawable.ic_circle_border,
            null
        )
        val vPlaceHolderParams = ConstraintLayout.LayoutParams(
            0, 0
        )

        // A 0 by 0 size with all four edges tied to ivIcon makes the placeholder cover exactly the
        // icon's bounds, which needs the icon id to be set first.
        vPlaceHolderParams.topToTop = R.id.ivIcon
        vPlaceHolderParams.startToStart = R.id.ivIcon
        vPlaceHolderParams.endToEnd = R.id.ivIcon
        vPlaceHolderParams.bottomToBottom = R.id.ivIcon
        addView(vPlaceHolder, vPlaceHolderParams)

        txtTitle = TextView(context)
        txtTitle.id = R.id.tvTitle
        txtTitle.gravity = Gravity.CENTER
        txtTitle.typeface = ThemeUtils.getDefaultTypeface()
        txtTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            txtTitle.resources.getDimension(R.dimen.svc_icon_font_size)
        )
        txtTitle.setTextColor(ThemeUtils.getThemeColor("services_icon_title_color"))

        val viewParam = ConstraintLayout.LayoutParams(-2, -2)
        viewParam.topToBottom = R.id.ivIcon
        viewParam.startToStart = 0
        viewParam.endToEnd = 0
        viewParam.bottomToBottom = 0
        val viewMargin = ScreenUtils.dpToPx(context, 6).toInt()
        viewParam.leftMargin = viewMargin
        viewParam.rightMargin = viewMargin
        addView(txtTitle, viewParam)

        setOnClickListener { v -> handleClick(v) }

        setOnLongClickListener { v -> handleLongClick(v) }
    }

    /**
     * Always returns true, so the long press counts as handled; with no item bound nothing else
     * happens.
     */
    private fun handleLongClick(v: View): Boolean {
        item?.let {
            // The position of this item in its grid.
            val index = (parent as? RecyclerView)?.getChildAdapterPosition(this) ?: RecyclerView.NO_POSITION
            // Outside a RecyclerView the index is NO_POSITION, and a missing callback counts as no
            // change.
            var changed = onLongClick?.invoke(v, servicesType, index, it) ?: false
            if (changed) {
                // The flag is set on the item object itself, so a later setData with the same item
                // also shows the placeholder.
                item?.setPlaceholder(true)
                updateView()
            }

        }
        return true
    }

    /**
     * Hidden views stay INVISIBLE, not GONE, so the icon keeps the bounds that the placeholder is
     * constrained to.
     */
    private fun updateView() {
        Log.d("KAVEH", "updateView: ${item?.key()}:${item?.isPlaceholder()}")
        if (item?.isPlaceholder() == true) {
            txtTitle.visibility = INVISIBLE
            imgIcon.visibility = INVISIBLE
            vPlaceHolder.visibility = VISIBLE
        } else {
            txtTitle.visibility = VISIBLE
            imgIcon.visibility = VISIBLE
            vPlaceHolder.visibility = INVISIBLE
        }
    }

    /**
     * An item without a link does nothing when tapped.
     */
    private fun handleClick(
        v1: View,
    ) {
        item?.let { item ->
            item.link()?.let { link ->
                ActionHandler.getInstance().openLink(link)
            }
        }
    }


    /**
     * A null title or icon URL leaves the views showing what they already show.
     */
    fun setData(item: ServiceItem2) {
        this.item = item
        val title = item.title()


        title?.let {
            txtTitle.text = it
        }

        val iconUrl = item.iconUrl()

        iconUrl?.let {
            imgIcon.loadImage(it)
        }
        updateView()
    }

    /**
     * Same as assigning onLongClick; null stops long presses from changing the item.
     */
    public fun setOnLongClickListener(
        onLongClick: ((view: View, serviceType: Int, index: Int, item: ServiceItem2) -> Boolean)?,
    ) {
        this.onLongClick = onLongClick
    }
}
