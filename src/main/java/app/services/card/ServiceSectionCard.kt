/*
 * Builds a card for a RecyclerView whose child views depend on the viewType given at construction.
 * The init block runs initCard, which styles the card and creates a ConstraintLayout. It then adds
 * a square video or image banner, optional overlays, and a footer. Any view that sits over the
 * banner is anchored to R.id.banner, which both the image and the video view use as their id.
 * Later, bindItem fills these views from a SectionItem and sets click handling, and the countdown
 * callbacks are passed to the countdown view if one was created.
 */
package app.services.card

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView.LayoutParams as RecyclerLayoutParams
import actions.ActionHandler
import app.display.ScreenUtils
import app.home.section.SectionInfo
import app.home.section.SectionItem
import app.home.section.VideoBanner
import app.melvavio.main.R
import com.google.android.material.card.MaterialCardView
import ir.jallavan.rghapp.ThemeUtils
import ir.velsavan.iptv.helper.GlideImageHelper

/**
 * The cardView representing the section item
 */
class ServiceSectionCard(context: Context, val viewType: Int) : MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)), SectionBindable, CountdownView.CountdownListener {
    /**
     * Created in initCard for every view type, since addSectionFooter always runs.
     */
    private lateinit var sectionFooter: ServiceCardView
    /**
     * Only created for non-video types, so bindItem reads it only in its non-video branch.
     */
    private lateinit var bannerImageView: ImageView
    private lateinit var shadowImageView: ImageView
    /**
     * Stays null unless the type is a shadow type, in which case onFinished and setRemainingTime
     * do nothing.
     */
    private var countdownView: CountdownView? = null
    private lateinit var contentView: ConstraintLayout
    var videoView: FeedVideoView? = null
    /**
     * Only created for footer types, so bindItem checks isInitialized before writing to it.
     */
    private lateinit var textView: TextView

    init {
        initCard()
    }

    private fun addTextView() {
        textView = TextView(context).apply {
            textSize = 18f
            maxLines = 3
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(0f, 1.25f)
            typeface = ThemeUtils.getTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_banner_text_font_size))
            setTextColor(ThemeUtils.getColor("services_Banner_text_color"))
            val padding = ScreenUtils.dpToPx(this.context, 8).toInt()
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.TRANSPARENT)
        }
        // A width of 0 with start and end tied to the banner makes the text as wide as the banner.
        // For example, viewType 8 is not text-only, so the text sits 16dp above the footer. For
        // viewType 14, it sits 16dp above the banner's bottom edge instead.
        contentView.addView(textView, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            if (!ViewTypes.isTextOnlyType(viewType)) {
                bottomToTop = R.id.sc_info
            } else {
                bottomToBottom = R.id.banner
            }
            startToStart = R.id.banner
            endToEnd = R.id.banner
            setMargins(0, 0, 0, ScreenUtils.dpToPx(context, 16).toInt())
        })
    }

    private fun addBannerImage() {
        bannerImageView = ImageView(context).apply {
            id = R.id.banner
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // A height of 0 with a "1:1" ratio makes the banner's height equal its full width, so it
        // is square.
        contentView.addView(bannerImageView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = "1:1"
        })
    }

    private fun addSectionFooter() {
        sectionFooter = ServiceCardView(context).apply {
            id = R.id.sc_info
        }
        contentView.addView(sectionFooter, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            if (!ViewTypes.isTextOnlyType(viewType)) {
                topToBottom = R.id.banner
            }
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = ScreenUtils.dpToPx(context, 8).toInt()
            bottomMargin = ScreenUtils.dpToPx(context, 8).toInt()
        })
    }

    private fun addShadowImage() {
        // Both overlay branches of addMediaBanner call this method, and the guard stops a second
        // call from adding another shadow layer.
        if (!this::shadowImageView.isInitialized) {
            shadowImageView = ImageView(context).apply {
                setBackgroundResource(R.drawable.svc_dark_background)
            }
            // A 0×0 size constrained on all four sides to the banner makes the shadow cover the
            // banner exactly. Because it is added after the banner, it is drawn above it, and text
            // or countdown views added after it are drawn above the shadow.
            contentView.addView(shadowImageView, ConstraintLayout.LayoutParams(0, 0).apply {
                topToTop = R.id.banner
                bottomToBottom = R.id.banner
                startToStart = R.id.banner
                endToEnd = R.id.banner
            })
        }
    }

    private fun addCountdownView() {
        countdownView = CountdownView(context, 1)
        // Centred horizontally over the banner by its start and end constraints, 16dp below the
        // banner's top.
        contentView.addView(countdownView, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToTop = R.id.banner
            startToStart = R.id.banner
            endToEnd = R.id.banner
            matchConstraintPercentWidth = 0.75f
            setMargins(0, ScreenUtils.dpToPx(context, 16).toInt(), 0, 0)
        })
    }

    private fun addVideoView() {
        videoView = FeedVideoView(context).apply {
            // Uses the same id as the image banner, so the overlays and footer anchor to the video
            // the same way.
            id = R.id.banner
        }
        contentView.addView(videoView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = "1:1"
        })
    }

    private fun addMediaBanner() {
        when {
            ViewTypes.isVideoType(viewType) -> {
                addVideoView()
            }
            else -> {
                addBannerImage()
            }
        }

        // Footer types get a shadow with the description text on top; shadow types get a shadow
        // with a countdown.
        if (ViewTypes.isFooterType(viewType)) {
            addShadowImage()
            addTextView()
        }

        if (ViewTypes.isShadowType(viewType)) {
            addShadowImage()
            addCountdownView()
        }
    }

    private fun initCard() {
        layoutParams = RecyclerLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(resources.getDimension(R.dimen.svc_card_margin_side).toInt(), resources.getDimension(R.dimen.svc_card_margin_top).toInt(), resources.getDimension(R.dimen.svc_card_margin_side).toInt(), resources.getDimension(R.dimen.svc_card_margin_bottom).toInt())
        }

        // COMPLEX_UNIT_PX conversion returns the value unchanged, so the radius is the dimension
        // resource in pixels.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.svc_card_corner_radius), context.resources.displayMetrics)
        setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        cardElevation = resources.getDimension(R.dimen.svc_card_elevation)
        contentView = ConstraintLayout(context).apply {
            id = R.id.contentView
        }
        // The content layout is attached before its children are built, and the media is added
        // before the footer.
        addView(contentView)

        addMediaBanner()

        addSectionFooter()
    }

    /**
     * Both open handlers pass the section's action link to the shared ActionHandler; they differ
     * only in which view calls them.
     */
    private fun openSectionFromFooter(sectionInfo: SectionInfo, view: View) {
        ActionHandler.getInstance().openLink(sectionInfo.actionLink)
    }

    private fun openSectionFromCard(sectionInfo: SectionInfo, view: View) {
        ActionHandler.getInstance().openLink(sectionInfo.actionLink)
    }

    override fun bindItem(sectionItem: SectionItem, viewBindingAdapterPosition: Int) {
        // A recycled card may still hold the previous item's listeners, and the code below only
        // sets them in some cases. Clearing both here keeps an old link from being opened.
        setOnClickListener(null)
        isClickable = false
        sectionFooter.setOnClickListener(null)
        sectionFooter.isClickable = false
        (sectionItem.data as? VideoBanner)?.let {
            if (ViewTypes.isVideoType(viewType)) {
                // Video types pass the item id together with the video to the video view.
                videoView?.setVideo(sectionItem.id, it.video)
            } else {
                it.imageUrl?.let { imageUrl ->
                    GlideImageHelper.loadImage(context, bannerImageView, imageUrl)
                }
            }
            // Countdown types have no text view; their description is not shown.
            if (this::textView.isInitialized) it.description?.let { description ->
                textView.text = description
            }
            // The footer is filled only when sectionInfo is present; without it, no click handler
            // is set.
            sectionItem.sectionInfo?.let { sectionInfo ->
                sectionFooter.setData(sectionInfo)
                // Clicks are wired only when there is no button text and an action link exists.
                // For video types, only the footer opens the link, and the card itself stays
                // unclickable.
                if (sectionInfo.buttonText.isNullOrEmpty() && sectionInfo.actionLink != null) {
                    if (ViewTypes.isVideoType(viewType)) {
                        sectionFooter.setOnClickListener { view ->
                            openSectionFromFooter(sectionInfo, view)
                        }
                    } else {
                        setOnClickListener { view ->
                            openSectionFromCard(sectionInfo, view)
                        }
                    }
                }
            }
        }
    }

    /**
     * When the countdown ends, its timer is cancelled; this does nothing for types that have no
     * countdown view.
     */
    override fun onFinished() {
        countdownView?.cancelTimer()
    }

    override fun setRemainingTime(remainingTime: Long?) {
        countdownView?.setRemainingTime(remainingTime)
    }

    // Groups of view types that decide which parts the card is built from
    companion object ViewTypes {
        /**
         * A type can fall into several groups. For example, 13 is shadow, video and text-only, so
         * it builds a video, a shadow, a countdown, and a footer tied only to the parent's bottom.
         * Type 9 builds a video, a shadow, text, and a footer below the banner. Type 5 builds only
         * a video and a footer.
         */
        fun isFooterType(viewType: Int) = arrayOf(8, 9, 14, 15).contains(viewType)
        fun isShadowType(viewType: Int) = arrayOf(6, 7, 12, 13).contains(viewType)
        fun isVideoType(viewType: Int) = arrayOf(5, 11, 7, 13, 9, 15).contains(viewType)
        fun isTextOnlyType(viewType: Int) = arrayOf(10, 11, 12, 13, 14, 15).contains(viewType)
    }
}
