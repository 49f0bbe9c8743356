// Stand-in for the myTarget SDK's NativeAdBanner: a native ad's images, cards, ad-choices and video.
package com.my.target.core.models.banners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.target.AdChoices;
import com.my.target.AdVideoBanner;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdBanner {

    private final List<NativeAdCard> nativeAdCards = new ArrayList<>();
    private ImageData image;
    private ImageData icon;
    private AdChoices adChoices;
    private AdVideoBanner<VideoData> videoBanner;

    private NativeAdBanner() {
    }

    @NonNull
    public static NativeAdBanner newBanner() {
        return new NativeAdBanner();
    }

    @Nullable
    public ImageData getImage() {
        return image;
    }

    public void setImage(@Nullable ImageData image) {
        this.image = image;
    }

    @Nullable
    public ImageData getIcon() {
        return icon;
    }

    public void setIcon(@Nullable ImageData icon) {
        this.icon = icon;
    }

    @NonNull
    public List<NativeAdCard> getNativeAdCards() {
        return nativeAdCards;
    }

    @Nullable
    public AdChoices getAdChoices() {
        return adChoices;
    }

    public void setAdChoices(@Nullable AdChoices adChoices) {
        this.adChoices = adChoices;
    }

    @Nullable
    public AdVideoBanner<VideoData> getVideoBanner() {
        return videoBanner;
    }

    public void setVideoBanner(@Nullable AdVideoBanner<VideoData> videoBanner) {
        this.videoBanner = videoBanner;
    }
}
