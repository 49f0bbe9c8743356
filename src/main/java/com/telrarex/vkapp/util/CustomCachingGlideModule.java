/*
 * Configures Glide's app-wide caches: a disk cache in the app's internal cache directory and an
 * LRU memory cache, both capped at the same byte limit.
 */
package com.telrarex.vkapp.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public class CustomCachingGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 30 = 31,457,280 bytes (30 MiB), computed in int, well within range, then
        // widened to long.
        long diskCacheSizeBytes = 1024 * 1024 * 30;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
        builder.setMemoryCache(new LruResourceCache(diskCacheSizeBytes));
    }
}
