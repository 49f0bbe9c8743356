// Stand-in for the myTarget SDK's NativeAdCard: one card of a carousel banner.
package com.my.target.core.models.banners;

import android.support.annotation.Nullable;

import com.my.target.common.models.ImageData;

public final class NativeAdCard {

    @Nullable
    private final ImageData image;

    public NativeAdCard(@Nullable ImageData image) {
        this.image = image;
    }

    @Nullable
    public ImageData getImage() {
        return image;
    }
}
