/*
 * A process-wide object. Every error-handler getter returns the one handler made when the object
 * loads, while each createVideoPlayerManager call builds a new manager.
 */
package di

import android.content.Context
import androidx.lifecycle.Lifecycle
import app.error.ErrorHandler
import ir.velsavan.iptv.ApplicationLoader
import video.VideoPlayerManager

/**
 * Hands the home page and its sheets the shared helpers they need: the one error handler and a
 * video player manager bound to a screen's lifecycle.
 */
object PlayerFactory {

    private val sharedErrorHandler = ErrorHandler()

    /**
     * Returns the object itself, for Java callers that expect an instance getter.
     */
    @JvmStatic
    val instance: PlayerFactory
        get() = this

    @JvmStatic
    fun getErrorHandler(): ErrorHandler = sharedErrorHandler

    fun errorHandler(): ErrorHandler = sharedErrorHandler

    fun createErrorHandler(): ErrorHandler = sharedErrorHandler

    /**
     * A null context falls back to the application context; the manager is tied to the given
     * lifecycle.
     */
    @JvmStatic
    fun createVideoPlayerManager(context: Context?, lifecycle: Lifecycle): VideoPlayerManager =
        VideoPlayerManager(context ?: ApplicationLoader.applicationContext, lifecycle)
}
