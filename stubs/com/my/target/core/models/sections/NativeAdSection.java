// Stand-in for the myTarget SDK's NativeAdSection: the parsed native banners, and the exclude cache of shown bundles.
package com.my.target.core.models.sections;

import android.support.annotation.NonNull;
import android.util.LruCache;

import com.my.target.AdResponse;
import com.my.target.core.models.banners.NativeAdBanner;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdSection extends AdResponse {

    private static final LruCache<String, String> EXCLUDE_CACHE = new LruCache<>(10);

    private final List<NativeAdBanner> banners = new ArrayList<>();

    private NativeAdSection() {
    }

    @NonNull
    public static NativeAdSection newSection() {
        return new NativeAdSection();
    }

    @NonNull
    public static LruCache<String, String> getExcludeCache() {
        return EXCLUDE_CACHE;
    }

    public void addBanner(@NonNull NativeAdBanner banner) {
        banners.add(banner);
    }

    @NonNull
    public List<NativeAdBanner> getBanners() {
        return banners;
    }

    public int getBannersCount() {
        return banners.size();
    }
}
