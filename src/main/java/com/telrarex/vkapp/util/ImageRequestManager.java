package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.d_2;

public class ImageRequestManager extends com.bumptech.glide.k {

    public ImageRequestManager(d_2 glide, com.bumptech.glide.c.h lifecycle, com.bumptech.glide.c.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> f() {
        return (ImageRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public ImageRequestBuilder<Drawable> g() {
        return (ImageRequestBuilder<Drawable>) super.g();
    }

    public ImageRequestBuilder<Drawable> asDrawableFromString(String string) {
        return (ImageRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    public com.bumptech.glide.j a(String string) {
        return asDrawableFromString(string);
    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asRequestBuilder(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        return asRequestBuilder(resourceClass);
    }

    @Override
    protected void a(com.bumptech.glide.f.h requestOptions) {
        if (!(requestOptions instanceof BitmapRequestOptions)) {
            requestOptions = new BitmapRequestOptions().withOption(requestOptions);
        }
        super.a(requestOptions);
    }
}
