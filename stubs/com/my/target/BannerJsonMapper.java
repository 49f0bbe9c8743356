// Stand-in for the myTarget SDK's BannerJsonMapper: copies a banner's fields from its JSON.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.core.models.banners.NativeAdBanner;
import com.my.target.core.models.banners.NativeAdCard;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerJsonMapper {

    private BannerJsonMapper() {
    }

    @NonNull
    public static BannerJsonMapper newMapper(@NonNull AdRequest request, @NonNull AdSettings adSettings, @NonNull Context context) {
        return new BannerJsonMapper();
    }

    public void parseBanner(@NonNull JSONObject json, @NonNull NativeAdBanner banner) {
        banner.setImage(image(json, "image"));
        banner.setIcon(image(json, "icon"));
        JSONArray cards = json.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null) {
                banner.getNativeAdCards().add(new NativeAdCard(image(card, "image")));
            }
        }
        JSONObject adChoices = json.optJSONObject("adChoices");
        ImageData adChoicesIcon = adChoices != null ? image(adChoices, "icon") : null;
        if (adChoicesIcon != null) {
            banner.setAdChoices(new AdChoices(adChoicesIcon));
        }
        JSONObject video = json.optJSONObject("video");
        if (video != null && video.has("url")) {
            banner.setVideoBanner(new AdVideoBanner<>(new VideoData(video.optString("url"), video.optBoolean("cacheable"))));
        }
    }

    @Nullable
    private static ImageData image(@NonNull JSONObject json, @NonNull String name) {
        String url = json.optString(name, null);
        return url != null ? new ImageData(url) : null;
    }
}
