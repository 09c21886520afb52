/*
 * Builds a poster card in code: a flat, borderless card around a ConstraintLayout that holds a 2:3
 * image with a centered title of up to two lines beneath it. The constructor builds the view tree
 * once. setData then fills it from a MovieItem and can run again on the same card, so each call
 * clears the image and click listener it does not set. The title's color and text appearance can
 * be changed afterwards through two setters.
 */
package app.services.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import actions.ActionHandler
import app.display.ScreenUtils
import app.home.section.MovieItem
import app.melvavio.main.R
import com.google.android.material.card.MaterialCardView
import ir.jallavan.rghapp.ThemeUtils
import ir.velsavan.iptv.helper.GlideImageHelper
import ir.velsavan.iptv.model.Link

@SuppressLint("ViewConstructor")
class MovieCardView(context: Context) : MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)) {
    /**
     * This runs before the declarations below are reached. The three lateinit fields have no
     * initializers, so the values buildViews assigns here are not overwritten afterwards.
     */
    init {
        buildViews()
    }

    private lateinit var movieImageView: ImageView
    private lateinit var movieTitleView: TextView
    private lateinit var contentView: ConstraintLayout

    private fun buildViews() {
        // The card fills its parent with an 8dp inset on the left and right. The converted dp
        // values are cut to whole pixels by toInt.
        val cardViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        cardViewLayoutParams.leftMargin = ScreenUtils.dpToPx(context, 8).toInt()
        cardViewLayoutParams.rightMargin = ScreenUtils.dpToPx(context, 8).toInt()
        this.layoutParams = cardViewLayoutParams
        setBackgroundColor(Color.TRANSPARENT)
        // With a transparent background and zero elevation the card shows no fill and no shadow,
        // so only the poster and title are visible.
        cardElevation = 0f

        contentView = ConstraintLayout(context).also {
            addView(it)
        }


        contentView.also { view ->
            movieImageView = ImageView(view.context).apply {
                id = R.id.image
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.also { view.addView(it, ConstraintLayout.LayoutParams(0, 0).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                dimensionRatio = "2:3" // Poster ratio
            })}
            movieTitleView = TextView(view.context).apply {
                id = R.id.title
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                maxLines = 2
                typeface = ThemeUtils.getTextTypeface()
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_sub_title_font_size))
                setTextColor(ThemeUtils.getColor("services_sub_title_color"))
            }.also { view.addView(it, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToBottom = R.id.image
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID

                setMargins(
                    ScreenUtils.dpToPx(context, 4).toInt(),
                    ScreenUtils.dpToPx(context, 2).toInt(),
                    ScreenUtils.dpToPx(context, 4).toInt(),
                    0
                )

            })}


        }

    }

    /**
     * This is called from the click listener set in setData, using the link captured when that
     * listener was created.
     */
    private fun openLink(link: Link, view: View?) {
        ActionHandler.getInstance().handleLink(link)
    }

    /**
     * A null item changes nothing, so the card keeps whatever it showed before. A missing imageUrl
     * clears the drawable instead of leaving an earlier poster in place.
     */
    fun setData(item: MovieItem?) {
        if (item != null) {
            this.movieTitleView.setText(item.title)
            val imageUrl = item.imageUrl
            if (imageUrl != null) {
                GlideImageHelper.loadImage(context, movieImageView, imageUrl)
            } else {
                movieImageView.setImageDrawable(null)
            }
            // The listener is set only when a link exists; an item without one clears any listener
            // from earlier data.
            val actionLink = item.actionLink
            if (actionLink != null) {
                setOnClickListener {
                    openLink(actionLink, it)
                }
            } else {
                setOnClickListener(null)
            }
        }
    }

    fun setTitleColor(color: Int) {
        movieTitleView.setTextColor(color)
    }

    fun setTitleStyle(textAppearanceRes: Int) {
        // This applies the style's text attributes to the title. A color defined in that style
        // replaces one set through setTitleColor, so call setTitleColor afterwards to keep it.
        movieTitleView.setTextAppearance(context, textAppearanceRes)
    }
}
