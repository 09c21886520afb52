package app.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.melvavio.main.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import ir.jallavan.services.util.ImageLoaderSource
import ir.velsavan.iptv.helper.GlideImageHelper

fun ImageView.loadImage(
    url: String?,
    imageLoaderSource: ImageLoaderSource = ImageLoaderConfig.imageLoaderSource,
    listener: RequestListener<Drawable>? = null
): ImageView {
    // Only GLIDE starts a load; any other source leaves the view unchanged. A listener gets the
    // same load as GlideImageHelper.loadImage (white placeholder, centre crop) and hears its end.
    when (imageLoaderSource) {
        ImageLoaderSource.GLIDE -> {
            if (listener == null) {
                GlideImageHelper.loadImage(context, this, url)
            } else {
                Glide.with(context).load(url).placeholder(R.color.white).centerCrop().listener(listener).into(this)
            }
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
