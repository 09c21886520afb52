/*
 * create() forwards to the overridable createMediaSource, so a subclass override changes every
 * create() result; without one it returns RandomBase.Default.
 */
package factory

import random.RandomBase

/**
 * Base of the factories that hand out a random source (for example the order of VOD media
 * sources); subclasses override createMediaSource, and this base gives the platform's default.
 */
open class BaseFactory {
    protected open fun createMediaSource(): RandomBase = RandomBase.Default

    /** The source this factory makes. */
    fun create(): RandomBase = createMediaSource()
}
