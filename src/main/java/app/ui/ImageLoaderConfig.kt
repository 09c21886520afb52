/*
 * Fixes GLIDE as the default source for the ImageView loading extensions.
 */
package app.ui

import ir.jallavan.services.util.ImageLoaderSource

object ImageLoaderConfig {
    val imageLoaderSource = ImageLoaderSource.GLIDE
}
