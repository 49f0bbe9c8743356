// Stand-in for the myTarget SDK's VideoData: a video's URL, whether it may be cached, and its cached file.
package com.my.target.common.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class VideoData {

    @NonNull
    private final String url;
    private final boolean cacheable;
    @Nullable
    private String data;

    public VideoData(@NonNull String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    @Nullable
    public String getData() {
        return data;
    }

    public void setData(@Nullable String data) {
        this.data = data;
    }
}
