/*
 * Open BaseFactory subclass whose createMediaSource returns a new DefaultRandom on each call.
 */
package app.vod.factory

import factory.BaseFactory
import random.RandomBase
import randomimpl.DefaultRandom

open class VodMediaSourceFactory : BaseFactory() {
    public override fun createMediaSource(): RandomBase {
        return DefaultRandom()
    }
}
