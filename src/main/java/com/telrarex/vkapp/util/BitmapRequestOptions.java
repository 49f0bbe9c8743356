package com.telrarex.vkapp.util;

import android.graphics.Bitmap;

import com.bumptech.glide.f.a_2;
import com.bumptech.glide.h_2;

// Request options whose setters return this subclass, so calls can be chained.
public final class BitmapRequestOptions extends com.bumptech.glide.f.h implements Cloneable {
    public BitmapRequestOptions() {
    }

    public BitmapRequestOptions optionalCenterCrop() {
        return (BitmapRequestOptions) super.g();
    }

    public BitmapRequestOptions centerCrop() {
        return (BitmapRequestOptions) super.h();
    }

    public BitmapRequestOptions optionalCenterInside() {
        return (BitmapRequestOptions) super.i();
    }

    public BitmapRequestOptions centerInside() {
        return (BitmapRequestOptions) super.j();
    }

    public BitmapRequestOptions optionalFitCenter() {
        return (BitmapRequestOptions) super.k();
    }

    public BitmapRequestOptions fitCenter() {
        return (BitmapRequestOptions) super.l();
    }

    public BitmapRequestOptions dontTransform() {
        return (BitmapRequestOptions) super.f();
    }

    public BitmapRequestOptions sizeMultiplier(float multiplier) {
        return (BitmapRequestOptions) super.a(multiplier);
    }

    public BitmapRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (BitmapRequestOptions) super.b(flag);
    }

    public BitmapRequestOptions priority(h_2 priority) {
        return (BitmapRequestOptions) super.a(priority);
    }

    public BitmapRequestOptions downsample(com.bumptech.glide.load.d.a.k strategy) {
        return (BitmapRequestOptions) super.a(strategy);
    }

    public <T> BitmapRequestOptions set(com.bumptech.glide.load.h<T> option, T value) {
        return (BitmapRequestOptions) super.a(option, value);
    }

    public BitmapRequestOptions transform(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (BitmapRequestOptions) super.a(transformation);
    }

    public BitmapRequestOptions placeholder(int resourceId) {
        return (BitmapRequestOptions) super.b(resourceId);
    }

    public BitmapRequestOptions fallback(int resourceId) {
        return (BitmapRequestOptions) super.a(resourceId);
    }

    public BitmapRequestOptions copy() {
        return (BitmapRequestOptions) super.c();
    }

    public BitmapRequestOptions apply(a_2<?> other) {
        return (BitmapRequestOptions) super.b(other);
    }

    public BitmapRequestOptions override(int width, int height) {
        return (BitmapRequestOptions) super.c(width, height);
    }

    public BitmapRequestOptions diskCacheStrategy(com.bumptech.glide.load.b.j strategy) {
        return (BitmapRequestOptions) super.a(strategy);
    }

    public BitmapRequestOptions decode(Class<?> resourceClass) {
        return (BitmapRequestOptions) super.a(resourceClass);
    }

    public BitmapRequestOptions signature(com.bumptech.glide.load.g signature) {
        return (BitmapRequestOptions) super.a(signature);
    }

    public BitmapRequestOptions skipMemoryCache(boolean flag) {
        return (BitmapRequestOptions) super.a(flag);
    }

    @Override
    public a_2 a(float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    public a_2 a(int resourceId) {
        return fallback(resourceId);
    }

    @Override
    public a_2 a(h_2 priority) {
        return priority(priority);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.b.j strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.d.a.k strategy) {
        return downsample(strategy);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.g signature) {
        return signature(signature);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.h option, Object value) {
        return set(option, value);
    }

    @Override
    public a_2 a(com.bumptech.glide.load.l transformation) {
        return transform(transformation);
    }

    @Override
    public a_2 a(Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    public a_2 a(boolean flag) {
        return skipMemoryCache(flag);
    }

    @Override
    public a_2 b(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public a_2 b(a_2 other) {
        return apply(other);
    }

    @Override
    public a_2 b(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public a_2 c() {
        return copy();
    }

    @Override
    public a_2 c(int width, int height) {
        return override(width, height);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public a_2 f() {
        return dontTransform();
    }

    @Override
    public a_2 g() {
        return optionalCenterCrop();
    }

    @Override
    public a_2 h() {
        return centerCrop();
    }

    @Override
    public a_2 i() {
        return optionalCenterInside();
    }

    @Override
    public a_2 j() {
        return centerInside();
    }

    @Override
    public a_2 k() {
        return optionalFitCenter();
    }

    @Override
    public a_2 l() {
        return fitCenter();
    }
}
