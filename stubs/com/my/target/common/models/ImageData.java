// Stand-in for the myTarget SDK's ImageData: an image's URL, whether to cache it, and its cached file.
package com.my.target.common.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ImageData {

    @NonNull
    private final String url;
    private boolean useCache;
    @Nullable
    private String data;

    public ImageData(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void useCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    @Nullable
    public String getData() {
        return data;
    }

    public void setData(@Nullable String data) {
        this.data = data;
    }
}
