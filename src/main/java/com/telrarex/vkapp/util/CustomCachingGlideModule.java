package com.telrarex.vkapp.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public class CustomCachingGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        long diskCacheSizeBytes = 1024 * 1024 * 30;
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(diskCacheSizeBytes));
    }
}
