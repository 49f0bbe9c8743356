/*
 * Builds ExoPlayer media sources from a URI. The content type inferred from the URI picks either
 * an HLS source or a progressive source. Both read through a default data source factory with a
 * "myTarget" user agent. The VideoData variant first chooses which URI to use and then delegates.
 */
package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.my.target.common.models.VideoData;

public class MediaSourceFactory {

    @NonNull
    public static MediaSource createSource(@NonNull Uri uri, @NonNull Context context) {
        String userAgent = Util.getUserAgent(context, "myTarget");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);

        int type = Util.inferContentType(uri);
        MediaSource source;
        // An inferred type of 2 is routed to the HLS factory; every other type, including unknown
        // ones, falls back to a progressive source.
        switch (type) {
            case 2:
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(
                        new DefaultHlsDataSourceFactory(dataSourceFactory)
                );
                source = factory.createMediaSource(uri);
                break;
            default:
                ProgressiveMediaSource.Factory extFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                source = extFactory.createMediaSource(uri);
                break;
        }
        return source;
    }

    @NonNull
    public static MediaSource createSourceForVideo(@NonNull VideoData videoData, @NonNull Context context) {
        // Data filled in from the cache by BannerPreloader takes precedence over the remote URL,
        // which is used only when the data is null.
        String data = videoData.getData();
        Uri uri;
        if (data != null) {
            uri = Uri.parse(data);
        } else {
            uri = Uri.parse(videoData.getUrl());
        }
        return createSource(uri, context);
    }
}
