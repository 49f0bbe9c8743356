/*
 * Glide request builder subclass whose methods call the parent and cast the result back, so a
 * fluent chain started from ImageRequestManager keeps this type to the end. The casts hold because
 * the parent returns the same builder it was called on, and cloning keeps the runtime class. Two
 * parent methods, decode and override, are redirected to decodeType and overrideSize, which in
 * turn call the parent implementation directly.
 */
package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.Priority;

import java.io.File;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; ImageRequestManager.asRequestBuilder creates builders through this
     * constructor, passing itself as the request manager.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies the state of another builder under a new transcode class; used to derive the
     * File-typed download builder.
     */
    ImageRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    protected ImageRequestBuilder<File> getDownloadOnlyRequest() {
        // Builds the download-only request as this subclass rather than a plain RequestBuilder,
        // applying Glide's download-only options to a File-typed copy of the current request.
        return new ImageRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> dontTransform() {
        return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> centerInside() {
        return (ImageRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // Object cloning keeps the runtime class, so the copy is still an ImageRequestBuilder,
        // which this cast depends on.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(Key signature) {
        return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
    }

    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    public ImageRequestBuilder<TranscodeType> decodeType(Class<?> resourceClass) {
        // Calls super.decode, not decode: the decode override below forwards here, so going
        // through it would recurse until the stack overflows.
        return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * Raw-typed override so callers holding a plain RequestBuilder still reach decodeType and get
     * this subclass back.
     */
    @Override
    public RequestBuilder decode(Class resourceClass) {
        return decodeType(resourceClass);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * The String overload returns the narrower type directly, so load(url) needs no cast at the
     * call site.
     */
    public ImageRequestBuilder<TranscodeType> load(String model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> placeholder(int placeholderResId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderResId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> fallback(int fallbackResId) {
        return (ImageRequestBuilder<TranscodeType>) super.fallback(fallbackResId);
    }

    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Passing true bypasses only the memory cache; the disk cache is governed separately by
     * diskCacheStrategy.
     */
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        // Same pattern as decodeType: super.override avoids looping through the override method
        // that forwards here.
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * Width and height go unchanged to overrideSize, so a size set through a base-typed reference
     * still lands in this builder.
     */
    @Override
    public RequestBuilder override(int width, int height) {
        return overrideSize(width, height);
    }

    /**
     * Passing true makes the request fail instead of fetching when the image is not already
     * cached.
     */
    public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (ImageRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }
}
