// Stand-in for the myTarget SDK's ImageCacheLoader: fetches the images marked for caching through Cache.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.target.common.models.ImageData;

import java.util.List;

public final class ImageCacheLoader {

    @NonNull
    private final List<ImageData> images;

    private ImageCacheLoader(@NonNull List<ImageData> images) {
        this.images = images;
    }

    @NonNull
    public static ImageCacheLoader forImages(@NonNull List<ImageData> images) {
        return new ImageCacheLoader(images);
    }

    public void load(@NonNull Context context) {
        for (ImageData image : images) {
            if (image.isUseCache()) {
                image.setData(Cache.getInstance().fetch(image.getUrl(), context));
            }
        }
    }
}
