/*
 * Draws a full-size overlay in the builder's colour and cuts a transparent hole around the target
 * with a CLEAR xfermode. The Builder collects the settings and build() makes the view. show()
 * attaches it to the activity's decor view, after an optional delay, and hide() or dismiss()
 * detach it, unlock the lockable and run the callbacks. The showing flag guards against attaching
 * twice and running callbacks twice. The show-once record lives in a private preferences file
 * keyed by usage id.
 */
package ir.jallavan.services.util.materialintro

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.services.card.Lockable
import app.ui.loadImage
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.services.util.materialintro.shape.Focus
import ir.jallavan.services.util.materialintro.shape.FocusGravity
import ir.jallavan.services.util.materialintro.shape.ShapeType

/**
 * A first-time guide: a dark overlay over the whole activity with a spotlight hole on a target
 * view, an explanation (text, optional image and icon) and positive/negative buttons. A guide with
 * a usage id and showOnce is shown until it is marked shown (kept in shared preferences).
 */
class MaterialIntroView private constructor(context: Context, private val builder: Builder) : FrameLayout(context) {

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR erases the overlay's pixels inside the hole, so the target shows through.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val hole = RectF()
    /**
     * Stored by show() and unlocked by hide().
     */
    private var lockable: Lockable? = null
    private var onHidden: (() -> Unit)? = null
    private var onNegative: (() -> Unit)? = null
    private var showing = false
    /**
     * A main-thread handler that runs the delayed attach. hide() and each new show() clear its
     * pending posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        // ViewGroups skip onDraw by default. This turns drawing on so the overlay and the hole get
        // painted.
        setWillNotDraw(false)
        // The software layer gives the view its own buffer, so the CLEAR paint cuts through the
        // overlay colour rather than through whatever lies behind the view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Being clickable makes the overlay consume taps, so they don't reach the views
        // underneath.
        isClickable = true
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val padding = AndroidUtilities.dp(16f)
            setPadding(padding, padding, padding, padding)
        }
        // The image is added only when a URL is given, at a fixed 160x120dp.
        if (builder.imageUrl != null) {
            panel.addView(ImageView(context).apply { loadImage(builder.imageUrl) },
                LinearLayout.LayoutParams(AndroidUtilities.dp(160f), AndroidUtilities.dp(120f)))
        }
        panel.addView(TextView(context).apply {
            text = builder.infoText
            setTextColor(0xFFFFFFFF.toInt())
            gravity = Gravity.CENTER
            // The icon sits at the end side of the text, which follows the layout direction.
            builder.iconDrawable?.let { setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, it, null) }
        })
        // Without help enabled there are no buttons. The guide then closes only through
        // dismissOnTouch or calls from code.
        if (builder.helpEnabled) {
            val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            buttons.addView(Button(context).apply {
                text = builder.negativeText
                setOnClickListener {
                    // With a listener, the listener alone decides: onSkipped returns Unit, so the
                    // elvis never reaches hide(). Without a listener the guide hides itself, which
                    // skips performClick and onDismiss. onNegative runs in both cases.
                    builder.listener?.onSkipped(this@MaterialIntroView) ?: hide()
                    onNegative?.invoke()
                }
            })
            buttons.addView(Button(context).apply {
                text = builder.positiveText
                setOnClickListener {
                    // Without a listener, confirming goes through dismiss(). That may click the
                    // target and runs onDismiss, but it does not call markShown.
                    builder.listener?.onConfirmed(this@MaterialIntroView) ?: dismiss()
                }
            })
            panel.addView(buttons)
        }
        addView(panel, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        if (builder.dismissOnTouch) {
            // A tap anywhere on the overlay dismisses the guide, including inside the hole. The
            // panel's buttons keep their own clicks.
            setOnClickListener { dismiss() }
        }
    }

    /**
     * One private preferences file is shared by all guides, with each guide's usage id as its key.
     */
    private fun preferences() =
        context.getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE)

    /** True when this guide was already shown and is set to show once. */
    fun wasShown(): Boolean =
        builder.showOnce && builder.usageId != null && preferences().getBoolean(builder.usageId, false)

    /** Records that the user has seen this guide. */
    fun markShown() {
        // Without a usage id nothing is stored, so such a guide never counts as shown.
        builder.usageId?.let { preferences().edit().putBoolean(it, true).apply() }
    }

    /**
     * Puts the guide over [activity] (unless it was already shown): [onShow] runs when it appears,
     * [onHide] when it goes away, [onSkip] when the user skips it. The list stays locked meanwhile.
     */
    fun show(activity: Activity, lockable: Lockable, onShow: () -> Unit, onHide: () -> Unit, onSkip: () -> Unit) {
        // Returns early while the guide is showing, or when a show-once guide was recorded as
        // shown. The callbacks from the earlier call are then kept.
        if (showing || wasShown()) return
        this.lockable = lockable
        onHidden = onHide
        onNegative = onSkip
        // Attaching to the decor view makes the overlay cover the whole window, above the
        // activity's content.
        val decor = activity.window.decorView as ViewGroup
        val attach = Runnable {
            // showing becomes true only at attach time. A hide() before the delay ends therefore
            // only cancels the post and runs no callbacks.
            showing = true
            decor.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            onShow()
        }
        // Drops any attach still pending from an earlier call, so at most one attach is ever
        // queued.
        handler.removeCallbacksAndMessages(null)
        // With a delay of 500 the overlay appears half a second later. A delay of 0 or less
        // attaches at once, on the calling thread.
        if (builder.delayMillis > 0) handler.postDelayed(attach, builder.delayMillis.toLong()) else attach.run()
    }

    /** Moves the guide on from its step: the target was used, so the guide ends as seen. */
    fun showNext() {
        // Does nothing unless the guide is visible. markShown runs before dismiss, so the
        // onDismiss callback already sees the guide recorded.
        if (!showing) return
        markShown()
        dismiss()
    }

    /** Removes the guide without telling the dismiss callback. */
    fun hide() {
        // A pending delayed attach is cancelled even when the guide is not showing yet.
        handler.removeCallbacksAndMessages(null)
        if (!showing) return
        // The flag is cleared first, so a call made from the callbacks below returns early.
        showing = false
        (parent as? ViewGroup)?.removeView(this)
        // The lockable and callbacks are kept after hiding, and a later show() replaces them.
        lockable?.unlock()
        onHidden?.invoke()
    }

    /** Removes the guide and tells the dismiss callback (which may mark it shown). */
    fun dismiss() {
        // Captured before hide() clears showing, so the target click and onDismiss run only when
        // this call actually removed the guide.
        val wasShowing = showing
        hide()
        if (wasShowing) {
            // The target is clicked after the overlay is gone, so its handler runs with the guide
            // already removed.
            if (builder.performClick) builder.target?.performClick()
            builder.onDismiss?.invoke(this, builder.usageId)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Fills the whole view with the overlay colour. With no target the overlay stays solid,
        // with no hole.
        canvas.drawColor(builder.color)
        val target = builder.target ?: return
        val location = IntArray(2)
        val own = IntArray(2)
        // Both positions are in window coordinates, so their difference gives the target's place
        // in this view's own coordinates.
        target.getLocationInWindow(location)
        getLocationInWindow(own)
        val left = (location[0] - own[0]).toFloat()
        val top = (location[1] - own[1]).toFloat()
        // The hole grows on every side by 0 for MINIMUM, 8dp for NORMAL and 16dp for ALL.
        val padding = when (builder.focusType) {
            Focus.MINIMUM -> 0f
            Focus.NORMAL -> AndroidUtilities.dp(8f).toFloat()
            Focus.ALL -> AndroidUtilities.dp(16f).toFloat()
        }
        // For example, a 100x40px target at (200,300) with NORMAL focus at density 2 (16px
        // padding) gives a hole from (184,284) to (316,356).
        hole.set(left - padding, top - padding, left + target.width + padding, top + target.height + padding)
        when (builder.shapeType) {
            ShapeType.CIRCLE -> {
                val cx = when (builder.focusGravity) {
                    // LEFT and RIGHT place the centre one half-height in from that edge of the
                    // hole.
                    FocusGravity.LEFT -> hole.left + hole.height() / 2
                    FocusGravity.RIGHT -> hole.right - hole.height() / 2
                    FocusGravity.CENTER -> hole.centerX()
                }
                // The radius is half the longer side. The 132x72 hole above gets radius 66, so for
                // a wide target the circle reaches past the hole above and below.
                canvas.drawCircle(cx, hole.centerY(), maxOf(hole.width(), hole.height()) / 2, maskPaint)
            }
            // The rectangle keeps the hole's padded bounds, with 8dp rounded corners.
            ShapeType.RECTANGLE -> canvas.drawRoundRect(hole, AndroidUtilities.dp(8f).toFloat(), AndroidUtilities.dp(8f).toFloat(), maskPaint)
        }
    }

    /** Collects a guide's settings; build() makes the view. */
    class Builder(private val activity: Activity) {
        internal var dismissOnTouch = false
        internal var imageUrl: String? = null
        internal var focusGravity = FocusGravity.CENTER
        internal var focusType = Focus.NORMAL
        internal var performClick = false
        /**
         * The delay is in milliseconds before show() attaches the view. 0 attaches immediately.
         */
        internal var delayMillis = 0
        /**
         * Show-once also needs a usage id. Without one, wasShown is always false.
         */
        internal var showOnce = false
        internal var skipEnabled = false
        internal var infoText: String? = null
        internal var shapeType = ShapeType.CIRCLE
        internal var target: View? = null
        internal var color = 0xCC000000.toInt()
        internal var usageId: String? = null
        internal var helpEnabled = false
        internal var listener: MaterialIntroListener? = null
        internal var iconDrawable: Drawable? = null
        /**
         * Button labels default to empty strings.
         */
        internal var positiveText: String = ""
        internal var negativeText: String = ""
        internal var onDismiss: ((MaterialIntroView, String?) -> Unit)? = null

        fun setDismissOnTouch(value: Boolean) = apply { dismissOnTouch = value }
        fun setImageUrl(value: String?) = apply { imageUrl = value }
        fun setFocusGravity(value: FocusGravity) = apply { focusGravity = value }
        fun setFocusType(value: Focus) = apply { focusType = value }
        fun setPerformClick(value: Boolean) = apply { performClick = value }
        fun setDelayMillis(value: Int) = apply { delayMillis = value }
        fun setShowOnce(value: Boolean) = apply { showOnce = value }
        fun setSkipEnabled(value: Boolean) = apply { skipEnabled = value }
        fun setInfoText(value: String?) = apply { infoText = value }
        fun setShapeType(value: ShapeType) = apply { shapeType = value }
        fun setTarget(value: View) = apply { target = value }
        fun setColor(value: Int) = apply { color = value }
        fun setUsageId(value: String?) = apply { usageId = value }
        fun setHelpEnabled(value: Boolean) = apply { helpEnabled = value }
        fun setListener(value: MaterialIntroListener) = apply { listener = value }
        fun setIconDrawable(value: Drawable?) = apply { iconDrawable = value }
        fun setPositiveText(value: String) = apply { positiveText = value }
        fun setNegativeText(value: String) = apply { negativeText = value }

        /** Called with the guide and its usage id when the guide is dismissed. */
        fun onDismiss(block: (MaterialIntroView, String?) -> Unit) = apply { onDismiss = block }

        /**
         * The view reads this builder live. Colour, target, focus, shape, callbacks and the
         * show-once settings follow later setter calls. Texts, image, icon, buttons and
         * dismissOnTouch are fixed when the view is built.
         */
        fun build(): MaterialIntroView = MaterialIntroView(activity, this)
    }
}
