package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.d_2;
import com.bumptech.glide.f.a_2;
import com.bumptech.glide.h_2;

import java.io.File;

public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.j implements Cloneable {

    ImageRequestBuilder(d_2 glide, com.bumptech.glide.k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    ImageRequestBuilder(Class<TranscodeType> transcodeClass, com.bumptech.glide.j other) {
        super(transcodeClass, other);
    }

    @Override
    protected ImageRequestBuilder<File> b() {
        return new ImageRequestBuilder<>(File.class, this).apply(a);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f() {
        return (ImageRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g() {
        return (ImageRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h() {
        return (ImageRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i() {
        return (ImageRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> j() {
        return (ImageRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a() {
        return (ImageRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public a_2 c() {
        return a();
    }

    @Override
    public Object clone() {
        return a();
    }

    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public a_2 a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(com.bumptech.glide.f.g<TranscodeType> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.g requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> priority(h_2 priority) {
        return (ImageRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public a_2 a(h_2 priority) {
        return priority(priority);
    }

    public ImageRequestBuilder<TranscodeType> transition(com.bumptech.glide.l<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.l transitionOptions) {
        return transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.b.j strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.b.j strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.d.a.k downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.d.a.k downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    public ImageRequestBuilder<TranscodeType> applyTransformation(com.bumptech.glide.load.g transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.g transformation) {
        return applyTransformation(transformation);
    }

    public <Y> ImageRequestBuilder<TranscodeType> set(com.bumptech.glide.load.h<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.h option, Object value) {
        return set(option, value);
    }

    public ImageRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.l transformation) {
        return transform(transformation);
    }

    public ImageRequestBuilder<TranscodeType> decodeType(Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public a_2 a(Class resourceClass) {
        return decodeType(resourceClass);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public com.bumptech.glide.j a(Object model) {
        return load(model);
    }

    public ImageRequestBuilder<TranscodeType> load(String model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public com.bumptech.glide.j a(String model) {
        return load(model);
    }

    public ImageRequestBuilder<TranscodeType> placeholder(int placeholderResId) {
        return (ImageRequestBuilder<TranscodeType>) super.b(placeholderResId);
    }

    @Override
    public a_2 b(int placeholderResId) {
        return placeholder(placeholderResId);
    }

    public ImageRequestBuilder<TranscodeType> placeholderResource(int placeholderResId) {
        return (ImageRequestBuilder<TranscodeType>) super.a(placeholderResId);
    }

    @Override
    public a_2 a(int placeholderResId) {
        return placeholderResource(placeholderResId);
    }

    public ImageRequestBuilder<TranscodeType> apply(a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public com.bumptech.glide.j a(a_2 requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public a_2 b(a_2 requestOptions) {
        return apply(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder<TranscodeType>) super.a(skip);
    }

    @Override
    public a_2 a(boolean skip) {
        return skipMemoryCache(skip);
    }

    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.c(width, height);
    }

    @Override
    public a_2 c(int width, int height) {
        return overrideSize(width, height);
    }

    public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (ImageRequestBuilder<TranscodeType>) super.b(onlyRetrieveFromCache);
    }

    @Override
    public a_2 b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }
}
