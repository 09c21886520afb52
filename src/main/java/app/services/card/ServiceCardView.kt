/*
 * Builds a horizontal info row in code, inside a ConstraintLayout held by a FrameLayout. The row
 * has up to two overlapping icons at the start, a one-line title over a one-line description in
 * the middle, and an optional action button at the end. Every child starts hidden, and setData
 * shows only those whose SectionInfo field is present, hiding the rest on each call so the row can
 * be rebound. Theme colors and sizes are applied at build time and can be overridden through
 * setTextColors and setTextSizes. A button click hands the section's action link to ActionHandler,
 * and CircleStrokeImageView draws a ring over its image.
 */
package app.services.card

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import androidx.recyclerview.widget.RecyclerView
import actions.ActionHandler
import app.display.ScreenUtils
import app.home.section.SectionInfo
import app.ui.loadImage as loadUrl
import app.melvavio.main.R
import com.google.android.material.button.MaterialButton
import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical
import ir.jallavan.rghapp.ThemeUtils

@SuppressLint("ViewConstructor")
class ServiceCardView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * This is assigned inside buildLayout. Property initializers and init blocks run in
     * declaration order, so this null initializer runs before the init block below and the
     * assignment survives.
     */
    private var contentView: ConstraintLayout? = null

    init {
        buildLayout()
    }

    private lateinit var ivIcon: ImageView
    private lateinit var ivIcon2: AppCompatImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var btnAction: MaterialButton

    private fun buildLayout() {
        // RecyclerView.LayoutParams lets the row go straight into a RecyclerView, taking the full
        // width with a height that follows its content.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ConstraintLayout(context).apply {
            id = R.id.contentView

            setPaddingVertical(ScreenUtils.dpToPx(context, 4).toInt())
            setPaddingHorizontal(ScreenUtils.dpToPx(context, 8).toInt())
            contentView = this
        }.also { addView(it) }

        ImageView(context).apply {
            id = R.id.ivIcon
            scaleType = ImageView.ScaleType.CENTER_CROP
            isVisible = false
            setPadding(ScreenUtils.dpToPx(context, 2).toInt())
            ivIcon = this
        }.also { contentView?.addView(it, ConstraintLayout.LayoutParams(ScreenUtils.dpToPx(context, 50).toInt(), 0).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = "1:1"
        })}


        CircleStrokeImageView(context).apply {
            id = R.id.ivIcon2
            scaleType = ImageView.ScaleType.CENTER_CROP
            isVisible = false
            setPadding(ScreenUtils.dpToPx(context, 1).toInt())
            ivIcon2 = this
        }.also {
            contentView?.addView(it, ConstraintLayout.LayoutParams(ScreenUtils.dpToPx(context, 50).toInt(), 0).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                dimensionRatio = "1:1"
                // This is the same 50dp square, but its 32dp start margin places it from 32dp to
                // 82dp, overlapping the first icon by 18dp. The end margin has no effect because
                // no end constraint is set.
                setMargins(ScreenUtils.dpToPx(context, 32).toInt(), 0, ScreenUtils.dpToPx(context, 32).toInt(), 0)
            })
        }

        Barrier(context).apply {
            id = R.id.clIcons
            // The barrier follows the end edge of whichever icon reaches further. This gives both
            // texts one start anchor whether one, both or neither icon is shown. Hidden icons are
            // GONE, because setting isVisible to false sets GONE.
            type = Barrier.END
            referencedIds = intArrayOf(R.id.ivIcon, R.id.ivIcon2)
        }.also { contentView?.addView(it, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }

        TextView(context).apply {
            id = R.id.tvTitle
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            typeface = ThemeUtils.getTitleTypeface()
            isVisible = false
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_footer_title_font_size))
            setTextColor(ThemeUtils.getColor("services_title_color"))
            tvTitle = this
        }.also {
            // Width 0 between the barrier and the button lets the title take the remaining space
            // and be cut with an ellipsis after one line. Its bottom-to-top link with the
            // description, matched by the description's top-to-bottom link, forms a vertical chain
            // between the parent's top and bottom.
            contentView?.addView(it, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = R.id.btnAction
                startToEnd = R.id.clIcons
                horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                bottomToTop = R.id.tvDescription

                setMargins(
                    ScreenUtils.dpToPx(context, 8).toInt(),
                    0,
                    ScreenUtils.dpToPx(context, 8).toInt(),
                    ScreenUtils.dpToPx(context, 4).toInt()
                )
            })
        }

        TextView(context).apply {
            id = R.id.tvDescription
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            typeface = ThemeUtils.getTextTypeface()
            isVisible = false
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_footer_subtitle_font_size))
            setTextColor(ThemeUtils.getColor("services_sub_title_color"))
            tvDescription = this
        }.also {
            contentView?.addView(it, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = R.id.btnAction
                startToEnd = R.id.clIcons
                topToBottom = R.id.tvTitle
                setMargins(
                    ScreenUtils.dpToPx(context, 8).toInt(),
                    0,
                    ScreenUtils.dpToPx(context, 8).toInt(),
                    ScreenUtils.dpToPx(context, 8).toInt()
                )
            })
        }

        // The button is created with the servicesActionButton theme attribute as its default
        // style. It is then given 24dp horizontal padding, a 24dp corner radius and theme colors,
        // and backgroundTintList replaces the style's background tint.
        MaterialButton(
            context,
            null,
            R.attr.servicesActionButton
        ).apply {
            id = R.id.btnAction
            isVisible = false
            setPaddingHorizontal(ScreenUtils.dpToPx(context, 24).toInt())
            cornerRadius = ScreenUtils.dpToPx(context, 24).toInt()
            typeface = ThemeUtils.getTextTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_btn_text_font_size))
            setTextColor(ThemeUtils.getColor("services_btn_txt_color"))
            backgroundTintList = ColorStateList.valueOf(ThemeUtils.getColor("services_btn_back_color"))
            btnAction = this
        }.also {
            contentView?.addView(it, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID

                setMargins(ScreenUtils.dpToPx(context, 4).toInt(), 0, ScreenUtils.dpToPx(context, 4).toInt(), 0)
            })
        }
    }

    private fun onActionClick(section: SectionInfo, view: View?) {
        ActionHandler.getInstance().handleLink(section.actionLink)
    }

    /**
     * Each null argument keeps that text's current color. Strings go through Color.parseColor,
     * which accepts forms such as #RRGGBB and #AARRGGBB and throws IllegalArgumentException for
     * anything it cannot parse.
     */
    fun setTextColors(titleTextColor: String?, descriptionTextColor: String?) {
        titleTextColor?.let { tvTitle.setTextColor(Color.parseColor(it)) }
        descriptionTextColor?.let { tvDescription.setTextColor(Color.parseColor(it)) }
    }

    /**
     * Sets custom text sizes for title and description
     * @param titleTextSizeSp Size in sp units
     * @param descriptionTextSizeSp Size in sp units
     */
    fun setTextSizes(titleTextSizeSp: Int?, descriptionTextSizeSp: Int?) {
        // The single-argument setTextSize treats the value as sp and replaces the pixel dimension
        // set in buildLayout. For example, 14 becomes 14sp, scaled by the user's font-size
        // setting.
        titleTextSizeSp?.let {
            tvTitle.setTextSize(it.toFloat())
        }
        descriptionTextSizeSp?.let {
            tvDescription.setTextSize(it.toFloat())
        }
    }

    /**
     * Each view is hidden first and shown only when its field is non-null, so rebinding never
     * leaves content from a previous section. A null section hides every child.
     */
    fun setData(section: SectionInfo?) {
        ivIcon.isVisible = false
        section?.infoIcon1Url?.let {
            ivIcon.isVisible = true
            ivIcon.loadUrl(it)
        }

        ivIcon2.isVisible = false
        section?.infoIcon2Url?.let {
            ivIcon2.isVisible = true
            ivIcon2.loadUrl(it)
        }

        tvTitle.isVisible = false
        section?.title?.let {
            tvTitle.isVisible = true
            tvTitle.text = it
        }

        tvDescription.isVisible = false
        section?.subtitle?.let {
            tvDescription.isVisible = true
            tvDescription.text = it
        }
        btnAction.isVisible = false
        // The button appears only when buttonText is present, and its listener captures this
        // section's actionLink. A listener from an earlier call stays attached when buttonText is
        // null, but the button is then GONE and cannot be clicked.
        section?.buttonText?.let {
            btnAction.text = it
            btnAction.isVisible = true
            btnAction.setOnClickListener { view ->
                section?.let {
                    onActionClick(it, view)
                }
            }
        }
    }
}

class CircleStrokeImageView(context: Context) : AppCompatImageView(context) {

    /**
     * This paint draws only a stroke, 2dp wide, in the theme's services_card_background color.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ThemeUtils.getColor("services_card_background")
        strokeWidth = ScreenUtils.dpToPx(this@CircleStrokeImageView.context, 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the width minus 1dp, and the same value serves as the center's x and
        // y, so the circle touches the left and top edges of a square view. For example, a 150px
        // width at 1dp = 3px gives a radius of 73.5 and a center of (73.5, 73.5). The 2dp stroke
        // straddles that outline, half inside and half outside.
        val radius = (width.toFloat() - ScreenUtils.dpToPx(context, 1)) / 2
        canvas?.drawCircle(radius, radius, radius, paint)
    }
}
