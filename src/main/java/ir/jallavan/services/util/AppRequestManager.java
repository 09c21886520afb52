/*
 * Extends Glide's RequestManager so that every builder it hands out is an AppRequestBuilder and
 * the stored default options are an AppRequestOptions. The as method is where builders are
 * created; asBitmap, load and the other factory methods return what the parent builds, and their
 * casts succeed only because the parent goes through as. Options given as a plain RequestOptions
 * are copied into an AppRequestOptions in setRequestOptions before they are stored.
 */
package ir.jallavan.services.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppRequestManager extends RequestManager {
    /**
     * The lifecycle pauses, resumes and clears this manager's requests, and the tree node links it
     * to managers of child components.
     */
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The listener is attached to every request this manager starts, in addition to any
        // per-request listeners.
        return (AppRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(
            RequestOptions requestOptions) {
        // Merges the given options into the current defaults, while setDefaultRequestOptions below
        // replaces them outright.
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The only place builders are constructed; it passes the inherited glide and context
        // fields and this manager, so each request follows this manager's lifecycle.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // If the parent ever built a plain RequestBuilder here instead of calling as, this cast
        // would throw ClassCastException.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    @Override
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public AppRequestBuilder<File> download(Object model) {
        // Gives a File-typed builder that retrieves the model into the disk cache rather than
        // decoding it for display.
        return (AppRequestBuilder<File>) super.download(model);
    }

    @Override
    public AppRequestBuilder<File> downloadOnly() {
        return (AppRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object model) {
        // Shorthand for a Drawable request with the model already set.
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @Override
    public AppRequestBuilder<Drawable> load(URL url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    public AppRequestBuilder<Drawable> load(byte[] model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized AppRequestManager setDefaultRequestOptions(
            RequestOptions requestOptions) {
        // Replaces all default options; the value passes through setRequestOptions below before it
        // is stored.
        return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    // Always stores the options as AppRequestOptions so the typed overrides are used.
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // A plain RequestOptions, for example one returned by a static factory of RequestOptions,
        // takes the else branch: its settings are applied onto a fresh AppRequestOptions, so the
        // typed object is what gets stored.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }
}
