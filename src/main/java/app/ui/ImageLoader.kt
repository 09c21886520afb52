package app.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import ir.jallavan.services.util.ImageLoaderSource
import ir.velsavan.iptv.helper.GlideImageHelper

fun ImageView.loadImage(
    url: String?,
    imageLoaderSource: ImageLoaderSource = ImageLoaderConfig.imageLoaderSource,
    listener: RequestListener<Drawable>? = null
): ImageView {
    // Only GLIDE starts a load; any other source leaves the view unchanged.
    when (imageLoaderSource) {
        ImageLoaderSource.GLIDE -> {
            GlideImageHelper.loadImage(context, this, url)
        }
        else -> {}
    }

    // The receiver is returned so calls can be chained.
    return this
}

fun ImageView.loadImageWithSource(
    url: String?,
    imageLoaderSource: ImageLoaderSource = ImageLoaderConfig.imageLoaderSource
):
        ImageView {
    when (imageLoaderSource) {
        ImageLoaderSource.GLIDE -> {
            // Same source rule as loadImage, but the image is loaded cropped to a circle.
            GlideImageHelper.loadCircleImage(context, this, url)
        }
        else -> {}
    }
    return this
}
