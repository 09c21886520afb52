/*
 * Wraps Glide's RequestBuilder so that every chained setting returns AppRequestBuilder instead of
 * the base type, which keeps a fluent chain typed to this subclass. Each override forwards to the
 * inherited method and casts the result. The cast holds because the base methods return the same
 * builder or a copy of it, and Java's Object cloning keeps the runtime class of a copy. The
 * constructors are package-private, so builders come from AppRequestManager.as or from the copy
 * constructor when a download-only variant is derived.
 */
package ir.jallavan.services.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * The transcode class fixes what the finished request delivers, such as Bitmap, Drawable or
     * File; the manager passes itself so the request is tracked by its lifecycle.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Starts a new builder from the state of another one while changing only the delivered type;
     * getDownloadOnlyRequest uses it to switch to File.
     */
    AppRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    protected AppRequestBuilder<File> getDownloadOnlyRequest() {
        // Overridden so that the download-only variant stays an AppRequestBuilder; because apply
        // is overridden below, the inherited DOWNLOAD_ONLY_OPTIONS are layered on the copied
        // settings and the result is already typed, with no extra cast.
        return new AppRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> targetListener) {
        // Replaces any listeners set before, whereas addListener further down appends to them;
        // calling this after addListener discards the earlier ones.
        return (AppRequestBuilder<TranscodeType>) super.listener(targetListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        // Catch-all model entry for types without a dedicated overload; the typed overloads below
        // only exist so the result keeps this subclass type.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    @Override
    public AppRequestBuilder<TranscodeType> load(URL url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(byte[] model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> lock() {
        // After lock, further changes to these options throw, so a locked builder has to be cloned
        // before it can be reconfigured.
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @Override
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, a model missing from the caches fails the load instead of being fetched from
        // its source.
        return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types that can take it
        // and skip the others without failing.
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width) {
        // A single value sets width and height alike: override(200) requests a 200 by 200 pixel
        // result.
        return (AppRequestBuilder<TranscodeType>) super.override(width);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // A fixed pixel size used instead of waiting for the target to be measured.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key signature) {
        // The signature goes into the cache key, so changing it makes the same model load afresh
        // instead of hitting an old cache entry.
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size before decoding: 0.5 on a 300 by 200 target asks for 150 by 100;
        // values outside 0 to 1 are rejected.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Appends to the listener list rather than replacing it, so several listeners can observe
        // the same request.
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (AppRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
        // Merges only the settings that o has set; where both define the same setting, o's value
        // wins.
        return (AppRequestBuilder<TranscodeType>) super.apply(o);
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads the same model a second time at a fraction of the target size and shows it until
        // the full load completes, for example 0.1 of a 1000 pixel wide target gives a 100 pixel
        // wide thumbnail.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> autoClone() {
        // Unlike lock, a later change is made on a copy instead of throwing, so the caller must
        // use the returned builder.
        return (AppRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbRequest) {
        // Runs a separate request, typically a cheaper one, whose result is shown until this
        // request finishes.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(List<RequestBuilder<TranscodeType>> requests) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    @SafeVarargs
    public final AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... requests) {
        // Final because @SafeVarargs is accepted only on methods that cannot be overridden.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> timeout(int timeout) {
        // Applies to loads that go over the network.
        return (AppRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Returns an independent builder that can be changed without affecting this one; cloning
        // keeps the runtime class, so the cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // A required transformation: a resource type it cannot handle makes the load fail, unlike
        // the optional variants above.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        // Same as the Bitmap form, but for another resource class such as a GIF drawable.
        return (AppRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (AppRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // Chooses whether source data, decoded results, both or neither are written to the disk
        // cache.
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @Deprecated
    public AppRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation used when the resource arrives; dontAnimate turns it off.
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontTransform() {
        // Removes every transformation set so far, including the inherited defaults, so the
        // resource is shown as decoded.
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        // Controls how the source is scaled down to the requested size while decoding, before any
        // transformation runs.
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    public AppRequestBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    public AppRequestBuilder<TranscodeType> encodeQuality(int quality) {
        // Used together with encodeFormat when decoded bitmaps are written to the disk cache.
        return (AppRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        // Shown when the load fails; the Drawable and builder variants below are other ways of
        // supplying the same failure result.
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(Drawable errorDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.error(errorDrawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> errorBuilder) {
        // Starts another full request only when this one fails, rather than showing a fixed
        // drawable.
        return (AppRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.error(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fallback(int resourceId) {
        // Used when the model is null, where the error image is used when a non-null model fails
        // to load.
        return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(DecodeFormat format) {
        // Picks the bitmap configuration used for decoding, trading colour depth and alpha for
        // memory.
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    public AppRequestBuilder<TranscodeType> frame(long frameTimeMicros) {
        // Selects which video frame to decode, with the time given in microseconds: 2000000 asks
        // for the frame at two seconds.
        return (AppRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }
}
