// Stand-in for the myTarget SDK's AdVideoBanner: a banner's video part.
package com.my.target;

import android.support.annotation.Nullable;

public final class AdVideoBanner<T> {

    @Nullable
    private final T mediaData;

    public AdVideoBanner(@Nullable T mediaData) {
        this.mediaData = mediaData;
    }

    @Nullable
    public T getMediaData() {
        return mediaData;
    }
}
