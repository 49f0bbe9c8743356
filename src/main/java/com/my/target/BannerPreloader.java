/*
 * Prepares the media of every banner in a parsed section before it is shown. Cacheable videos get
 * their cached data when video auto-loading is on. Images, icons, card images and AdChoices icons
 * are all marked for caching and gathered into one list, which is loaded in a single batch when
 * image auto-loading is on. The same section object is returned.
 */
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.core.models.banners.NativeAdBanner;
import com.my.target.core.models.banners.NativeAdCard;
import com.my.target.core.models.sections.NativeAdSection;

import java.util.ArrayList;
import java.util.List;

public final class BannerPreloader extends Processor {

    private BannerPreloader() {
    }

    @NonNull
    public static BannerPreloader create() {
        return new BannerPreloader();
    }

    @NonNull
    @Override
    public final AdResponse process(@NonNull AdResponse adResponse, @NonNull AdSettings adSettings, @NonNull Context context) {
        NativeAdSection response = (NativeAdSection) adResponse;

        List<NativeAdBanner> banners = response.getBanners();
        ArrayList<ImageData> images = new ArrayList<>();
        for (NativeAdBanner banner : banners) {

            AdVideoBanner<VideoData> videoBanner = banner.getVideoBanner();

            if (videoBanner != null) {
                VideoData videoData = videoBanner.getMediaData();
                if (videoData != null) {
                    if (adSettings.isAutoLoadVideo()) {
                        if (videoData.isCacheable()) {
                            Cache cache = Cache.getInstance();
                            // The cache result is stored as the video's data, and
                            // MediaSourceFactory plays from that data instead of the URL whenever
                            // it is not null.
                            String cachedData = (String) cache.fetch(videoData.getUrl(), context);
                            videoData.setData(cachedData);
                        }
                    }
                }
            }

            ImageData image = banner.getImage();
            if (image != null) {
                // Images are marked for caching and collected even when automatic image loading is
                // off, so the flag is set either way.
                image.useCache(true);
                images.add(image);
            }

            ImageData icon = banner.getIcon();
            if (icon != null) {
                icon.useCache(true);
                images.add(icon);
            }

            for (NativeAdCard card : banner.getNativeAdCards()) {
                ImageData cardImage = card.getImage();
                if (cardImage != null) {
                    cardImage.useCache(true);
                    images.add(cardImage);
                }
            }

            AdChoices adChoices = banner.getAdChoices();
            if (adChoices != null) {
                ImageData adChoicesIcon = adChoices.getIcon();
                adChoicesIcon.useCache(true);
                images.add(adChoicesIcon);
            }
        }
        // Every collected image goes to one ImageCacheLoader call, which is skipped when the list
        // is empty.
        if (adSettings.isAutoLoadImages() && images.size() > 0) {
            ImageCacheLoader.forImages(images).load(context);
        }

        return response;
    }
}
