/*
 * Builds a services card for a home-screen section: a themed card with a vertical column that
 * holds an endlessly scrolling image grid above a footer. bindItem takes a SectionItem. It passes
 * the ParallaxSection's column count and images to ParallaxCellView and the SectionInfo to the
 * footer, and it makes the whole card clickable only when the info has an action link but no
 * button text. ParallaxCellView loads each image with Glide and paints it into repeated slots of
 * one wide off-screen bitmap. On each draw it copies one window-wide slice of that bitmap per row
 * and shifts the slice by a pixel, while startParallax and stopParallax only decide whether the
 * next frame is requested.
 */
package app.services.card

import app.services.card.ServiceCardView as SectionFooterView
import actions.ActionHandler
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView.LayoutParams as RecyclerLayoutParams
import app.display.ScreenUtils
import app.home.section.ParallaxItem
import app.home.section.ParallaxSection
import app.home.section.SectionInfo
import app.home.section.SectionItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView
import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical
import com.bumptech.glide.request.target.CustomTarget as ImageTarget
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.rghapp.ThemeUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The context is wrapped in the services theme before it reaches MaterialCardView, so the card and
 * its children resolve attributes from that theme; the layout is built once in init and bindItem
 * only swaps data and the click listener.
 */
class SectionCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0 ,
) : MaterialCardView(ContextThemeWrapper(context, app.melvavio.main.R.style.AppTheme_Services), attrs, style) ,  SectionBindable {


    private lateinit var parallaxView: ParallaxCellView
    private lateinit var sectionFooter: SectionFooterView
    private lateinit var contentView: LinearLayout

    private fun addParallaxView() {
        parallaxView = ParallaxCellView(context)
        parallaxView.id = app.melvavio.main.R.id.childContainer
        contentView.addView( parallaxView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun addSectionFooter() {
        sectionFooter = SectionFooterView(context)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT)
        // The footer gets 8dp above and below, which separates it from the image grid.
        layoutParams.topMargin = ScreenUtils.dpToPx(context , 8).toInt()
        layoutParams.bottomMargin = ScreenUtils.dpToPx(context , 8).toInt()
        contentView.addView(sectionFooter, layoutParams)
    }


    private fun buildLayout() {
        // The card sets RecyclerView layout params on itself, and the side-margin dimension is
        // used for both left and right.
        layoutParams = RecyclerLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(
                    resources.getDimension(app.melvavio.main.R.dimen.svc_card_margin_side).toInt(),
                    resources.getDimension(app.melvavio.main.R.dimen.svc_card_margin_top).toInt(),
                    resources.getDimension(app.melvavio.main.R.dimen.svc_card_margin_side).toInt(),
                    resources.getDimension(app.melvavio.main.R.dimen.svc_card_margin_bottom).toInt(),
                )
            }
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the radius is the
        // dimension resource in pixels.
        radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX ,
            context.resources.getDimension(app.melvavio.main.R.dimen.svc_card_corner_radius) ,
            context.resources.displayMetrics ,
        )
        setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        cardElevation = resources.getDimension(app.melvavio.main.R.dimen.svc_card_elevation)

        contentView = LinearLayout(context)
        with(contentView){
            orientation = LinearLayout.VERTICAL
            setPaddingVertical(ScreenUtils.dpToPx(context, 16).toInt())
        }

        // contentView is attached before the other two children because addParallaxView and
        // addSectionFooter add into it; calling them first would read an uninitialized lateinit
        // and throw.
        addView(contentView)
        addParallaxView()
        addSectionFooter()

    }


    /**
     * The clicked view is not used; only the section's action link is passed to ActionHandler.
     */
    private fun onFooterClick(info: SectionInfo, it: View) {
        ActionHandler.instance().handle(info.actionLink)
    }

    init {
        buildLayout()
    }

    override fun bindItem(item: SectionItem, position: Int) {
        // Data that is not a ParallaxSection returns here, so the card keeps the images and
        // listener from any earlier binding.
        val section = (item.data as? ParallaxSection) ?: return
        // A missing column count becomes 1 and missing items become an empty list, which setData
        // ignores, leaving the earlier images in place.
        parallaxView.setData(section.column ?: 1 , section.parallaxItems ?: emptyList())
        val info = item.sectionInfo ?: return
        sectionFooter.setData(info)
        // Empty button text with a link, for example, makes the whole card act as the link; a
        // non-empty button text or a null link leaves the card inert.
        if (info.buttonText.isNullOrEmpty() && info.actionLink != null) {
            setOnClickListener {
                onFooterClick(info , it)
            }
        } else {
            // Passing null does not reset clickability, so isClickable is cleared explicitly to
            // undo an earlier binding that set a listener.
            setOnClickListener(null)
            isClickable = false
        }

    }

    fun startParallax() {
        parallaxView.startParallax()
    }

    fun stopParallax() {
        parallaxView.stopParallax()
    }


    /**
     * Draws visibleItems rows from one strip bitmap, where each row shows the slice to the left of
     * the row above it, so the rows read as one long band folded into a grid.
     */
    class ParallaxCellView(context: Context): FrameLayout(context) {

        private var spacingBetweenItems: Int
        /**
         * The share of the strip width taken by one copy of the repeating pattern; onDraw jumps
         * back by this much.
         */
        private var totalScrollFraction : Float = 0f
        private var totalScrollWindow : Int = 0
        private var itemWidth: Int = 1
        private var itemHeight: Int = 1
        private var columns: Int = 3
        private var visibleItems = 3
        /**
         * The total visible band length in pixels, windowX times the row count, which
         * calculateArea uses.
         */
        private var imageLines: Int = 1
        private var itemCount: Int = 0
        private var slotCount: Int = 0
        /**
         * The left pixel offset of the bottom row's slice in bitmapMask; each row above adds
         * windowX.
         */
        private var scrollPosition : Int = 0
        private val scrollBy = 1
        private var windowX: Int
        private var isScrolling = false
        private val cornerRadius : Float
        /**
         * bitmapCanvas draws into bitmapMask; cleanup resets both for each setData.
         */
        private var bitmapCanvas : Canvas? = null
        private var bitmapMask : Bitmap? = null
        private var paddintTop : Int
        private var bottomSpacing: Int
        private val mainSpacing: Int
        val deviceDimen: Point = AndroidUtilities.displaySize

        private val paintImage : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val deleteBitmap : Paint
        private val targets : ArrayList<Target<*>>

        init {
            // FrameLayout skips onDraw by default, so without this the strip would never be
            // painted.
            setWillNotDraw(false)
            targets = ArrayList()

            val layoutParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT)
            paddintTop = ScreenUtils.dpToPx(context , 16).toInt()
            bottomSpacing = ScreenUtils.dpToPx(context , 8).toInt()
            mainSpacing = resources.getDimension(app.melvavio.main.R.dimen.svc_card_margin_side).toInt()
            layoutParam.setMargins(0, paddintTop, 0, 0)
            layoutParams = layoutParam
            deleteBitmap = Paint().apply {
                color = Color.TRANSPARENT
            }
            setBackgroundColor(resources.getColor(app.melvavio.main.R.color.transparent))

            spacingBetweenItems = ScreenUtils.dpToPx(context , 18).toInt()

            // This is the starting width of one row's slice; onMeasure replaces it with the
            // measured width.
            windowX = deviceDimen.x -mainSpacing - mainSpacing
            cornerRadius = ScreenUtils.dpToPx(context , 8)
        }

        // Slot count of the strip: the item count (doubled when odd) repeated enough times to cover the scroll length
        private fun calculateArea(parts : Int): Int {
            totalScrollWindow = 0
            var initialCount = if (parts % 2 != 0) parts * 2 else parts
            // With windowX 1000, 3 columns and 9 items, itemWidth is 333 and imageLines is 3000,
            // so (6000/333 + 1)/18 + 1 = 19/18 + 1 = 2.
            val A = (imageLines * 2 / itemWidth + 1) / initialCount + 1
            totalScrollWindow = A
            // At least two copies are kept, so there is always a full copy to jump back over.
            if (totalScrollWindow == 1) {
                totalScrollWindow += 1
            }
            var b = 0
            // This sums to initialCount times totalScrollWindow, e.g. 18 × 2 = 36 slots; itemWidth
            // and initialCount are divisors above and must be nonzero.
            for (i in 0 until totalScrollWindow) {
                b += initialCount
            }
            totalScrollFraction = 1.0f / totalScrollWindow
            return b
        }

        private fun setItemSize(){

            val containerHeight = layoutParams.height
            // Only a fixed positive height changes the sizes; WRAP_CONTENT is negative and leaves
            // the square sizes from setData.
            if (containerHeight <= 0) return

            // For example, height 1200, spacing 54, 3 rows and bottom spacing 24 give (1200 − 162
            // − 24)/3 = 338 for both sides.
            val availableHeight = containerHeight - (spacingBetweenItems * visibleItems) - bottomSpacing
            itemHeight = availableHeight / visibleItems
            itemWidth = itemHeight
        }

        private fun drawBitmap(bitmap: Bitmap, x: Int) {
            val paint = Paint()
            // CLEAR erases each slot first, so the image replaces the gray placeholder instead of
            // blending over it.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            var i = x
            // Each image repeats every itemCount slots: with 9 items and 36 slots, index 2 fills
            // slots 2, 11, 20 and 29.
            while (i < slotCount) {
                val startX = i * (itemWidth + spacingBetweenItems)
                bitmapCanvas?.drawRect(
                    startX.toFloat(),
                    0f,
                    (startX + itemWidth).toFloat(),
                    itemHeight.toFloat(),
                    paint
                )
                bitmapCanvas?.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    Rect(startX, 0, startX + itemWidth, itemHeight),
                    paintImage
                )
                i += itemCount
            }
        }


        // create image strip
        private fun createStrip(windowWidth: Int) {
            val bitmapPaint: Paint = Paint()
            bitmapPaint.isAntiAlias = true
            bitmapPaint.color = Color.GRAY
            // One slot plus its gap per slot: with itemWidth 333, spacing 54 and 36 slots, the
            // width is 387 × 36 = 13932.
            val bitmap = Bitmap.createBitmap( (itemWidth + spacingBetweenItems) * windowWidth, itemHeight, Bitmap.Config.ARGB_8888)
            // A canvas only wraps the new bitmap when the old one was nulled, which is why setData
            // runs cleanup before this.
            if (bitmapCanvas == null) {
                bitmapCanvas = Canvas(bitmap)
            }
            for (i in 0..windowWidth) {
                // Each slot gets a gray rounded placeholder until its image arrives, followed by a
                // transparent-colored rect across the gap.
                bitmapCanvas!!.drawRoundRect(RectF( (i * (itemWidth + spacingBetweenItems)).toFloat(), 0f, (i * (itemWidth + spacingBetweenItems) + itemWidth).toFloat(), itemHeight.toFloat()), cornerRadius, cornerRadius, bitmapPaint)
                bitmapCanvas!!.drawRect((i * (itemWidth + spacingBetweenItems) + itemWidth).toFloat(), 0f, (i * (itemWidth + spacingBetweenItems) + itemWidth + spacingBetweenItems).toFloat(), itemHeight.toFloat(), deleteBitmap)
            }
            bitmapMask = bitmap
        }

        // draw strip
        private fun drawStrip(canvas: Canvas?): Int {
            var totalScroll = 0
            var rowTop = 0
            // With windowX 1000, 3 rows and scroll 0, the top row shows 2000–3000, the middle row
            // 1000–2000 and the bottom row 0–1000.
            for (i in visibleItems - 1 downTo 0) {
                // The target row is spacing/2 shorter than the source height, so each slice is
                // squeezed slightly to fit.
                val rowBottom = itemHeight + rowTop - spacingBetweenItems / 2
                val left = i * windowX + scrollPosition
                val right = (i + 1) * windowX + scrollPosition
                if (i == visibleItems - 1) {
                    totalScroll = right
                }
                canvas?.drawBitmap( bitmapMask!!,
                    Rect(left, 0, right, bitmapMask!!.height), Rect(0, rowTop, windowX, rowBottom), paintImage)
                rowTop = rowBottom + spacingBetweenItems
            }
            // The result is the top row's right edge, visibleItems × windowX + scrollPosition,
            // e.g. 3000 at scroll 0.
            return totalScroll
        }

        private fun cleanup(){
            // Clearing the Glide targets cancels loads from a previous binding so they cannot
            // paint into the new strip.
            targets.forEach { Glide.with(context).clear(it) }
            targets.clear()
            bitmapCanvas = null
            bitmapMask?.recycle()
            bitmapMask = null
            scrollPosition = 0
        }

        fun setData(columUCount : Int , imageList : List<ParallaxItem>){
            // An empty list keeps whatever is already drawn.
            if (imageList.isEmpty()) return

            // Everything from cleanup() down runs inside this coroutine on the main thread.
            // Image loads are launched in the main scope for Glide.
            MainScope().launch {
                cleanup()
                columns = columUCount
                // The row count is integer division: 9 or 10 items in 3 columns both give 3 rows.
                visibleItems = imageList.size / columUCount
                itemWidth = windowX / columns
                itemHeight = itemWidth
                imageLines = windowX * visibleItems
                itemCount = imageList.size
                // calculateArea reads itemWidth and imageLines, so it must run after they are set.
                slotCount = calculateArea(itemCount)


                setItemSize()


                createStrip(slotCount)

                // The list index, not the item's position, picks the slot, so images land in the
                // order their loads finish.
                val imageUrls = arrayListOf<Bitmap>()
                imageList.forEach { item ->
                    MainScope().launch {
                        val target = Glide.with(context).asBitmap()
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(24)))
                            .load(item.imageUrl).into(object: ImageTarget<Bitmap>(){
                                override fun onLoadCleared(placeholder: Drawable?) {}

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?,
                                ) {
                                    // extractThumbnail center-crops the rounded image to exactly
                                    // one slot's size.
                                    val resizedBitmap = ThumbnailUtils.extractThumbnail(resource, itemWidth, itemHeight)
                                    imageUrls.add(resizedBitmap)
                                    drawBitmap(resizedBitmap, imageUrls.lastIndex)
                                }
                            })
                        // Each target is kept so the next cleanup can cancel it.
                        targets.add(target)
                    }
                }

            }



        }



        /**
         * onDraw keeps requesting frames while the flag is set, moving the strip a pixel per
         * frame.
         */
        fun startParallax(){
            isScrolling = true
            invalidate()
        }

        fun stopParallax(){
            isScrolling = false
            invalidate()
        }




        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Nothing is drawn until setData's coroutine has built the strip.
            if (bitmapMask == null) return

            val resultScrollPosition = drawStrip(canvas)
            // Once the end of the strip is shown, jump back so the scrolling repeats
            if (resultScrollPosition == bitmapMask!!.width) {
                // The strip repeats, so stepping back one copy shows identical pixels: with width
                // 13932, fraction 0.5 and 3 × 1000 visible, scroll goes from 10932 to 13932 − 6966
                // − 3000 = 3966.
                scrollPosition = bitmapMask!!.width - (totalScrollFraction * bitmapMask!!.width).toInt() - (visibleItems * windowX)
            } else {
                // The scroll advances on every draw, even when not scrolling; isScrolling only
                // decides whether another frame follows.
                scrollPosition += scrollBy
            }
            if (isScrolling){
                invalidate()
            }
        }



        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var width = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY)
            // Height is the rows plus 24dp, capped by a nonzero parent size: 3 × 333 + 72 = 1071,
            // or 800 if the parent offers 800.
            var height = itemHeight * visibleItems + ScreenUtils.dpToPx(context , 24).toInt()
            height = MeasureSpec.makeMeasureSpec(if (height > MeasureSpec.getSize(heightMeasureSpec) && MeasureSpec.getSize(heightMeasureSpec) != 0) MeasureSpec.getSize(heightMeasureSpec) else height, MeasureSpec.EXACTLY)

            setMeasuredDimension(width, height)
            // From here on, drawStrip slices use the measured width, while slot sizes in the strip
            // keep the windowX that setData used.
            windowX = MeasureSpec.getSize(widthMeasureSpec)
            invalidate()
        }


    }
}
