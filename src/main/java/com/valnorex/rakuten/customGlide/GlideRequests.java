/*
 * Issues Glide image requests whose builders are GlideRequest objects and whose default options
 * are stored as GlideOptions. as(Class) is the one place a GlideRequest is created. Every load
 * overload reaches asDrawable_2, then asDrawable, then as(Drawable.class), so each one yields a
 * Drawable request for its model. The overloads typed as Object or RequestBuilder only forward to
 * the typed load_NN methods. Overrides of manager settings call RequestManager and return this, so
 * calls can be chained on GlideRequests.
 */
package com.valnorex.rakuten.customGlide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Request manager that builds {@link GlideRequest}s and keeps its default options as
 * {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already GlideOptions are stored as they are. Any other RequestOptions
        // is copied onto a fresh GlideOptions through apply, so the stored defaults are
        // GlideOptions either way.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    @NonNull
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        super.addDefaultRequestListener(listener);
        return this;
    }

    @Override
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        super.applyDefaultRequestOptions(requestOptions);
        return this;
    }

    @NonNull
    public GlideRequest<File> asFile() {
        // Builds a File request through as() and turns on skipMemoryCache(true). The cast relies
        // on apply returning the GlideRequest that as() built.
        return (GlideRequest<File>) as(File.class).apply(RequestOptions.skipMemoryCacheOf(true));
    }

    @Override
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        // The cast holds because super.asGif() builds its builder through as(), which this class
        // overrides to return a GlideRequest; the same applies to asBitmap and downloadOnly.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    @NonNull
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest<Drawable>) asDrawable_2().load(bitmap);
    }

    /**
     * The overloads that return RequestBuilder only forward to the typed load_NN methods, e.g. load(String)
     * goes to load_13.
     */
    @NonNull
    public RequestBuilder load(Drawable drawable) {
        return load_12(drawable);
    }

    @NonNull
    public RequestBuilder load(String string) {
        return load_13(string);
    }

    @NonNull
    public RequestBuilder load(Uri uri) {
        return load_14(uri);
    }

    @NonNull
    public RequestBuilder load(File file) {
        return load_15(file);
    }

    @NonNull
    public RequestBuilder load(Integer resourceId) {
        return load_16(resourceId);
    }

    @Deprecated
    public RequestBuilder load(URL url) {
        return load_17(url);
    }

    @NonNull
    public RequestBuilder load(byte[] model) {
        return load_18(model);
    }

    @NonNull
    public RequestBuilder load(Object model) {
        return load_19(model);
    }

    @NonNull
    public GlideRequest<File> download(Object model) {
        // downloadOnly() sets up the File request, and the model is then attached to it.
        return (GlideRequest<File>) downloadOnly().load(model);
    }

    @Override
    @NonNull
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    public GlideRequest<Drawable> load_12(Drawable model) {
        // Each load_NN method starts a fresh Drawable request through asDrawable_2 and attaches
        // the model. The cast is needed because asDrawable_2 is typed as a raw RequestBuilder.
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequest<Drawable> load_13(String model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequest<Drawable> load_14(Uri model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequest<Drawable> load_15(File model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequest<Drawable> load_16(Integer model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @Deprecated
    public GlideRequest<Drawable> load_17(URL model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequest<Drawable> load_18(byte[] model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequest<Drawable> load_19(Object model) {
        return (GlideRequest<Drawable>) asDrawable_2().load(model);
    }

    @NonNull
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Holds this manager's monitor while the defaults are replaced. That is the same lock the
        // synchronized applyDefaultRequestOptions and clearOnStop take.
        synchronized (this) {
            setRequestOptions(requestOptions);
        }
        return this;
    }

    @Override
    @NonNull
    public synchronized GlideRequests clearOnStop() {
        super.clearOnStop();
        return this;
    }

    @Override
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every request builder in this class comes from here, bound to this manager and to the
        // glide and context fields it inherits.
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @NonNull
    public RequestBuilder asDrawable_2() {
        return asDrawable();
    }

    @NonNull
    public RequestBuilder download_2(Object model) {
        return download(model);
    }

    @NonNull
    public RequestManager setDefaultRequestOptions_2(@NonNull RequestOptions requestOptions) {
        return setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    public RequestBuilder asFile_2() {
        return asFile();
    }

    /**
     * Methods load_2 through load_11 each forward to load(Bitmap) or to the typed load_NN method
     * for their model, adding nothing; for example, load_8(String) reaches load_13.
     */
    @NonNull
    public Object load_2(Bitmap bitmap) {
        return load(bitmap);
    }

    @NonNull
    public Object load_3(Drawable drawable) {
        return load_12(drawable);
    }

    @NonNull
    public Object load_4(Uri uri) {
        return load_14(uri);
    }

    @NonNull
    public Object load_5(File file) {
        return load_15(file);
    }

    @NonNull
    public Object load_6(Integer resourceId) {
        return load_16(resourceId);
    }

    @NonNull
    public Object load_7(Object model) {
        return load_19(model);
    }

    @NonNull
    public Object load_8(String string) {
        return load_13(string);
    }

    @Deprecated
    public Object load_9(URL url) {
        return load_17(url);
    }

    @NonNull
    public Object load_10(byte[] model) {
        return load_18(model);
    }

    @NonNull
    public RequestBuilder load_11(Bitmap bitmap) {
        return load(bitmap);
    }
}
