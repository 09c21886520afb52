/*
 * When a listener is set, MaterialIntroView hands both button taps to it and leaves hiding or
 * dismissing the guide to the implementation.
 */
package ir.jallavan.services.util.materialintro

/** Told which button closed a guide: the negative (skip) or the positive (confirm) one. */
interface MaterialIntroListener {
    fun onSkipped(materialIntroView: MaterialIntroView)
    fun onConfirmed(materialIntroView: MaterialIntroView)
}
