/*
 * Names the two image loading libraries that can be chosen between: Glide and Coil.
 */
package ir.jallavan.services.util

enum class ImageLoaderSource {
    GLIDE,
    COIL
}
