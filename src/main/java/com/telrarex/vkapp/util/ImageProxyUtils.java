/*
 * When enabled, sends URLs containing /doc through the endpoint from ApiUrls.getImgUrl and all
 * other URLs through the weserv image service; otherwise returns the URL unchanged.
 */
package com.telrarex.vkapp.util;

import android.net.Uri;

import com.telrarex.api.ApiUrls;

public class ImageProxyUtils {

    public static String proxyImageUrl(String imageUrl, boolean enabled) {
        String resultUrl = imageUrl;
        if (enabled) {
            if (ListUtils.isDocumentUrl(resultUrl)) {
                resultUrl = buildProxyUrl(resultUrl);
            }
            else {
                resultUrl = toWeservUrl(resultUrl);
            }
        }
        return resultUrl;
    }

    private static String buildProxyUrl(String imageUrl) {
        return ApiUrls.getImgUrl() + "?url=" + Uri.encode(imageUrl, ":/");
    }

    private static String toWeservUrl(String imageUrl) {
        // Strips the scheme from the source; an https source is marked with an ssl: prefix
        // instead, which an http source does not get.
        String url = (imageUrl.startsWith("http://") ? "https://images.weserv.nl/?url=" : "https://images.weserv.nl/?url=ssl:");
        String sourceImageUrl = imageUrl.replace(imageUrl.startsWith("http://") ? "http://" : "https://", "");
        return url + sourceImageUrl;
    }
}
