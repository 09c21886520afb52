/*
 * Gives Glide's RequestOptions a subclass whose setting methods all return AppRequestOptions, so
 * option chains keep this type when passed to AppRequestManager and AppRequestBuilder. Every
 * method forwards to the parent and casts the result. The cast works because the parent returns
 * either the same object or, when auto-clone is on or clone is called, a copy whose runtime class
 * Object cloning preserves. The class is final and declares no fields, so every setting lives in
 * the inherited state that apply copies between instances.
 */
package ir.jallavan.services.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions optionalCircleCrop() {
        // An optional transformation is skipped for resource types it does not support instead of
        // failing the load.
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public <Y> AppRequestOptions optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public AppRequestOptions override(int width) {
        // Uses one value for both sides: override(64) asks for 64 by 64 pixels.
        return (AppRequestOptions) super.override(width);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        // Orders this load relative to other pending loads.
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        // Stores a typed option value; setting the same option again replaces the earlier value.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key signature) {
        // Becomes part of the cache key, so a new signature bypasses results cached under the old
        // one.
        return (AppRequestOptions) super.signature(signature);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Multiplies the target size before decoding, 0.5 halving each side; values outside 0 to 1
        // are rejected.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions timeout(int timeout) {
        // Applies to network loads.
        return (AppRequestOptions) super.timeout(timeout);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        // A required transformation: a resource type it cannot handle makes the load fail rather
        // than being skipped.
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public <Y> AppRequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (AppRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    public final AppRequestOptions transform(Transformation<Bitmap>... transformations) {
        // Final because @SafeVarargs is accepted only on methods that cannot be overridden;
        // several transformations are applied one after another in the order given.
        return (AppRequestOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final AppRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transforms(transformations);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean useAnimationPool) {
        // Lets animated resources decode their frames on a shared animation thread pool.
        return (AppRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        // Lifts the limit on the pool that fetches source data, so more source loads can run at
        // once.
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> o) {
        // Copies only the settings o has set; if this has centerCrop and o sets a placeholder, the
        // result has both, and on overlap o's value wins.
        return (AppRequestOptions) super.apply(o);
    }

    @Override
    public AppRequestOptions autoClone() {
        // After this, a change is applied to a copy rather than throwing as lock would, so the
        // returned object must be kept.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public AppRequestOptions clone() {
        // Returns an independent copy, safe to change without touching this instance or a locked
        // original.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        // Restricts the load to decoding into the given resource class.
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions disallowHardwareConfig() {
        // Keeps decoded bitmaps out of the hardware configuration, for code that must read or draw
        // their pixels in software.
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // Chooses what is written to the disk cache: source data, decoded results, both or
        // neither.
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    @Override
    public AppRequestOptions dontTransform() {
        // Removes every transformation set so far, including defaults, so the resource is used as
        // decoded.
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public AppRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        // Format used when decoded bitmaps are written to the disk cache; encodeQuality below
        // applies to the same step.
        return (AppRequestOptions) super.encodeFormat(format);
    }

    @Override
    public AppRequestOptions encodeQuality(int quality) {
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @Override
    public AppRequestOptions error(int resourceId) {
        // Drawable shown when a load fails.
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    public AppRequestOptions error(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    @Override
    public AppRequestOptions fallback(int errorResourceId) {
        // Drawable shown when the model is null, as distinct from a load that fails.
        return (AppRequestOptions) super.fallback(errorResourceId);
    }

    @Override
    public AppRequestOptions fallback(Drawable errorDrawable) {
        return (AppRequestOptions) super.fallback(errorDrawable);
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions format(DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @Override
    public AppRequestOptions frame(long frameTimeMicros) {
        // Time in microseconds of the video frame to decode: 1000000 selects the frame at one
        // second.
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @Override
    public AppRequestOptions lock() {
        // Makes these options read-only so that later changes throw; clone gives a changeable
        // copy.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, a model not found in the caches fails instead of being fetched from its
        // source.
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        // Center-crops only resource types that support it and leaves the others unchanged without
        // an error.
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }
}
