/*
 * Turns a JSON ad response into a NativeAdSection. It finds the object keyed by the settings'
 * format and reads its "banners" array. Each entry is mapped into a NativeAdBanner through
 * BannerJsonMapper and added to the section. A missing level of the JSON, or an empty array,
 * yields null rather than an empty section.
 */
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.target.core.models.banners.NativeAdBanner;
import com.my.target.core.models.sections.NativeAdSection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerParser extends Parser {

    private BannerParser() {
    }

    @NonNull
    public static Parser<NativeAdSection> newParser() {
        return new BannerParser();
    }

    @Nullable
    @Override
    public final AdResponse parse(@NonNull String response, @NonNull AdRequest request, @Nullable AdResponse responseIn, @NonNull AdSettings adSettings, @NonNull Context context) {
        // A section passed in is reused, so newly parsed banners are appended to the ones it
        // already holds.
        NativeAdSection section = (NativeAdSection) responseIn;

        JSONObject json = parseJson(response, context);
        if (json == null) {
            return null;
        }

        String format = adSettings.getFormat();

        JSONObject sectionJson = json.optJSONObject(format);
        if (sectionJson == null) {
            return null;
        }

        JSONArray banners = sectionJson.optJSONArray("banners");
        if (banners == null) {
            return null;
        }

        int length = banners.length();
        if (length <= 0) {
            return null;
        }

        if (section == null) {
            section = NativeAdSection.newSection();
        }
        BannerJsonMapper mapper = BannerJsonMapper.newMapper(request, adSettings, context);
        int bannerCount = adSettings.getBannersCount();
        // A positive banners count caps the loop at the array size, e.g. count 3 with 5 entries
        // reads 3; a count of 0 or less reads only the first entry.
        int bannerLength = bannerCount > 0 ? Math.min(bannerCount, length) : 1;

        for (int i = 0; i < bannerLength; i++) {
            // Entries that are not JSON objects are skipped but still use up one slot of the
            // limit.
            JSONObject bannerJson = banners.optJSONObject(i);
            if (bannerJson == null) {
                continue;
            }

            NativeAdBanner banner = NativeAdBanner.newBanner();
            mapper.parseBanner(bannerJson, banner);
            section.addBanner(banner);
        }
        return section.getBannersCount() > 0 ? section : null;
    }
}
