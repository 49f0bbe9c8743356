// Stand-in for the myTarget SDK's AdSettings: the format asked for and how many banners and what to preload.
package com.my.target;

import android.support.annotation.NonNull;

public final class AdSettings {

    @NonNull
    private final String format;
    private int bannersCount;
    private boolean autoLoadImages;
    private boolean autoLoadVideo;

    public AdSettings(@NonNull String format) {
        this.format = format;
    }

    @NonNull
    public String getFormat() {
        return format;
    }

    public int getBannersCount() {
        return bannersCount;
    }

    public void setBannersCount(int bannersCount) {
        this.bannersCount = bannersCount;
    }

    public boolean isAutoLoadImages() {
        return autoLoadImages;
    }

    public void setAutoLoadImages(boolean autoLoadImages) {
        this.autoLoadImages = autoLoadImages;
    }

    public boolean isAutoLoadVideo() {
        return autoLoadVideo;
    }

    public void setAutoLoadVideo(boolean autoLoadVideo) {
        this.autoLoadVideo = autoLoadVideo;
    }
}
