/*
 * Builds a promotion-banner card as a constraint layout inside the card. It holds a 4:1 background
 * image, a countdown only for view type 17, and a footer view filled in from the section info. The
 * view tree is built once at construction, and bindItem resets and refills it for each item, so
 * one card can show different positions in turn. The whole card opens the section's action link
 * only when there is a link and no button text. Countdown callbacks are passed to the countdown
 * view, so they do nothing for other view types.
 */
package app.services.card

import android.content.Context
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import actions.ActionHandler
import app.display.ScreenUtils
import app.home.section.PromotionBanner
import app.home.section.SectionInfo
import app.home.section.SectionItem
import app.services.card.ServiceCardView as SectionFooterView
import app.melvavio.main.R
import com.google.android.material.card.MaterialCardView
import ir.jallavan.rghapp.ThemeUtils
import ir.velsavan.iptv.helper.GlideImageHelper

/**
 * The context is wrapped in the services theme before the card is built, so every child view
 * created from this card's context gets that styling.
 */
class SectionCardView2(context: Context, val viewType: Int) : MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)), SectionBindable, CountdownView.CountdownListener {

    private lateinit var contentView: ConstraintLayout
    /**
     * Stays null unless viewType is 17, and every use goes through a null-checked call.
     */
    private var countdownView: CountdownView? = null
    private lateinit var imgBackground: ImageView
    private lateinit var sectionFooter: SectionFooterView

    init {
        initView()
    }

    private fun addBackground() {
        imgBackground = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            visibility = View.INVISIBLE
        }

        // Zero width and height with all four sides pinned make the image as wide as the parent,
        // with its height set by the 4:1 ratio. For example, a 1080px width gives a 270px height.
        val params = ConstraintLayout.LayoutParams(0, 0).apply {
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            dimensionRatio = "4:1"
        }

        // The image is added before the countdown and the footer, so those views are drawn over
        // it.
        contentView.addView(imgBackground, params)
        // view type 17: card without top bar, shows a countdown
        if (viewType == 17) {
            countdownView = CountdownView(context, 0)
            // Pinned to both top and bottom with no vertical margins, so the countdown sits
            // vertically centred against the end edge.
            val params2 = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                endToEnd = PARENT_ID
                setMargins(ScreenUtils.dpToPx(context, 8).toInt(), 0, ScreenUtils.dpToPx(context, 4).toInt(), 0)
            }
            contentView.addView(countdownView, params2)
        }

    }

    private fun addSectionFooter() {
        sectionFooter = SectionFooterView(context)

        val params = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            topMargin = ScreenUtils.dpToPx(context, 8).toInt()
            bottomMargin = ScreenUtils.dpToPx(context, 8).toInt()
        }

        contentView.addView(sectionFooter, params)
    }

    private fun initView() {
        // Margins come from dimension resources, and the card takes the full width while its
        // height follows its content.
        val params = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {

            setMargins(0, resources.getDimension(R.dimen.svc_card_margin_top).toInt(), 0, resources.getDimension(R.dimen.svc_card_margin_bottom).toInt())
        }
        layoutParams = params
        setBackgroundColor(ThemeUtils.getColor("services_card_background"))
        cardElevation = resources.getDimension(R.dimen.svc_card_elevation)

        // This container must exist and be attached before addBackground and addSectionFooter run.
        // Both add into it, and the lateinit field would throw if it were read before this
        // assignment.
        contentView = ConstraintLayout(context)
        addView(contentView)

        addBackground()
        addSectionFooter()
    }

    private fun openSection(sectionInfo: SectionInfo, view: View?) {
        ActionHandler.getInstance().handleLink((sectionInfo.actionLink))
    }

    override fun bindItem(sectionItem: SectionItem, position: Int) {
        // Data that is not a PromotionBanner returns at once and leaves whatever the card showed
        // before.
        val promotionBanner = sectionItem.data as? PromotionBanner ?: return
        if (viewType == 17) {
            countdownView?.setColors(promotionBanner.expirationTimeColorCode)
            countdownView?.setTextSize(promotionBanner.expirationTimeFontSize)
        }
        // Clearing the drawable, colour and visibility first keeps an earlier item's picture from
        // showing. If neither a colour nor a URL is set, the image stays GONE.
        imgBackground.setImageDrawable(null)
        imgBackground.setBackgroundColor(Color.TRANSPARENT)
        imgBackground.visibility = View.GONE
        promotionBanner.backgroundColorCode?.let {
            imgBackground.visibility = View.VISIBLE
            imgBackground.setBackgroundColor(Color.parseColor(it))
        }
        promotionBanner.imageUrl?.let {
            imgBackground.visibility = View.VISIBLE
            GlideImageHelper.loadImage(context, imgBackground, it)
        }
        // Without section info the method stops here, and the footer and click listener are not
        // touched.
        val item = sectionItem.sectionInfo ?: return

        sectionFooter.setData(item)
        sectionFooter.setTextColors(promotionBanner.titleColorCode, promotionBanner.subtitleColorCode)
        sectionFooter.setTextSizes(promotionBanner.titleFontSize, promotionBanner.subtitleFontSize)
        // The card handles the click only for a link with null or empty button text.
        if (item.buttonText.isNullOrEmpty() && item.actionLink != null) {
            setOnClickListener { view -> openSection(item, view) }
        } else {
            setOnClickListener(null)
            // Setting any click listener, even null, makes a View clickable, so it has to be
            // turned off explicitly.
            isClickable = false
        }
    }

    /**
     * Called when the countdown reaches its end, and it cancels the countdown view's timer.
     */
    override fun onFinished() {
        countdownView?.cancelTimer()
    }

    /**
     * A null time is passed through to the countdown view unchanged.
     */
    override fun setRemainingTime(time: Long?) {
        countdownView?.setRemainingTime(time)
    }
}
