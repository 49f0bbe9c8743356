/*
 * Glide request options that override the base builder setters only to cast each result back to
 * this subclass. Each cast holds because the base methods return this same object or a clone of
 * it, and cloning keeps the runtime class. A base setter not overridden here returns the base type
 * and ends a typed chain.
 */
package com.telrarex.vkapp.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;

// Request options whose setters return this subclass, so calls can be chained.
public final class BitmapRequestOptions extends RequestOptions implements Cloneable {
    public BitmapRequestOptions() {
    }

    public BitmapRequestOptions optionalCenterCrop() {
        return (BitmapRequestOptions) super.optionalCenterCrop();
    }

    public BitmapRequestOptions centerCrop() {
        return (BitmapRequestOptions) super.centerCrop();
    }

    public BitmapRequestOptions optionalCenterInside() {
        return (BitmapRequestOptions) super.optionalCenterInside();
    }

    public BitmapRequestOptions centerInside() {
        return (BitmapRequestOptions) super.centerInside();
    }

    public BitmapRequestOptions optionalFitCenter() {
        return (BitmapRequestOptions) super.optionalFitCenter();
    }

    public BitmapRequestOptions fitCenter() {
        return (BitmapRequestOptions) super.fitCenter();
    }

    public BitmapRequestOptions dontTransform() {
        return (BitmapRequestOptions) super.dontTransform();
    }

    public BitmapRequestOptions sizeMultiplier(float multiplier) {
        return (BitmapRequestOptions) super.sizeMultiplier(multiplier);
    }

    public BitmapRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (BitmapRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    public BitmapRequestOptions priority(Priority priority) {
        return (BitmapRequestOptions) super.priority(priority);
    }

    public BitmapRequestOptions downsample(DownsampleStrategy strategy) {
        return (BitmapRequestOptions) super.downsample(strategy);
    }

    /**
     * Generic so that the value has to match the option's declared type at compile time.
     */
    public <T> BitmapRequestOptions set(Option<T> option, T value) {
        return (BitmapRequestOptions) super.set(option, value);
    }

    public BitmapRequestOptions transform(Transformation<Bitmap> transformation) {
        return (BitmapRequestOptions) super.transform(transformation);
    }

    public BitmapRequestOptions placeholder(int resourceId) {
        return (BitmapRequestOptions) super.placeholder(resourceId);
    }

    public BitmapRequestOptions fallback(int resourceId) {
        return (BitmapRequestOptions) super.fallback(resourceId);
    }

    /**
     * Performs the real clone through the base class; clone() below delegates here, so this method
     * must not call clone() itself or the two would recurse without end.
     */
    public BitmapRequestOptions copy() {
        return (BitmapRequestOptions) super.clone();
    }

    /**
     * Merges another options object into this one and keeps the subclass type for further
     * chaining.
     */
    public BitmapRequestOptions apply(BaseRequestOptions<?> other) {
        return (BitmapRequestOptions) super.apply(other);
    }

    /**
     * Fixes the target width and height in pixels that Glide decodes to.
     */
    public BitmapRequestOptions override(int width, int height) {
        return (BitmapRequestOptions) super.override(width, height);
    }

    public BitmapRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (BitmapRequestOptions) super.diskCacheStrategy(strategy);
    }

    public BitmapRequestOptions decode(Class<?> resourceClass) {
        return (BitmapRequestOptions) super.decode(resourceClass);
    }

    public BitmapRequestOptions signature(Key signature) {
        return (BitmapRequestOptions) super.signature(signature);
    }

    public BitmapRequestOptions skipMemoryCache(boolean flag) {
        return (BitmapRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * Narrows the base clone() return type by delegating to copy().
     */
    @Override
    public BitmapRequestOptions clone() {
        return copy();
    }
}
