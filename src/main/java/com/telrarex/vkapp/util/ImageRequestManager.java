package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

public class ImageRequestManager extends com.bumptech.glide.RequestManager {

    public ImageRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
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
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(String string) {
        return asDrawableFromString(string);
    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asRequestBuilder(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder as(Class resourceClass) {
        return asRequestBuilder(resourceClass);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        if (!(requestOptions instanceof BitmapRequestOptions)) {
            requestOptions = new BitmapRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }
}
