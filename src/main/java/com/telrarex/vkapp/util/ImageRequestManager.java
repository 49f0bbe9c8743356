/*
 * Glide request manager that hands out ImageRequestBuilder instances: as() constructs them
 * directly, and asBitmap, asDrawable and load(String) cast what the parent produces, since the
 * parent builds those requests through as().
 */
package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    public ImageRequestBuilder<Drawable> asDrawableFromString(String string) {
        // Uses super.load rather than load, because the load override below forwards here and
        // would otherwise call itself.
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public RequestBuilder load(String string) {
        return asDrawableFromString(string);
    }

    /**
     * Each builder is bound to this manager and its Glide and context fields, so its requests
     * follow this manager's lifecycle.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asRequestBuilder(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asRequestBuilder(resourceClass);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Ensures the stored default options are always a BitmapRequestOptions, copying plain
        // options onto a fresh instance before the parent keeps them.
        if (!(requestOptions instanceof BitmapRequestOptions)) {
            requestOptions = new BitmapRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }
}
