/*
 * Lets one MotionLayout transition reach many listeners. The constructor installs a single
 * forwarding listener on the parent class, and each of its four callbacks passes its arguments
 * unchanged to every entry in the list, in list order. Replacing that forwarder through
 * setTransitionListener throws instead.
 */
package ir.jallavan.vod.util

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout
import java.util.concurrent.CopyOnWriteArrayList

open class MultiListenerMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * Copy-on-write, so each forEach walks a snapshot, and a listener added or removed during a
     * callback does not disturb the dispatch in progress.
     */
    private val listeners = CopyOnWriteArrayList<MotionLayout.TransitionListener>()

    init {
        // Calls super directly because this class's own setTransitionListener throws.
        super.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                listeners.forEach { it.onTransitionChange(motionLayout, startId, endId, progress) }
            }

            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
                listeners.forEach { it.onTransitionStarted(motionLayout, startId, endId) }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
                listeners.forEach { it.onTransitionTrigger(motionLayout, triggerId, positive, progress) }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                listeners.forEach { it.onTransitionCompleted(motionLayout, currentId) }
            }
        })
    }

    override fun setTransitionListener(listener: MotionLayout.TransitionListener) {
        throw IllegalArgumentException("Use addTransitionListener instead")
    }
}
