/*
 * Registers this class as the app's Glide module, from which Glide's annotation processor
 * generates its API.
 */
package ir.jallavan.services.util

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
