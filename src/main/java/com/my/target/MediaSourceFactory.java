package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.my.target.common.models.VideoData;

public class MediaSourceFactory {

    @NonNull
    public static com.google.android.exoplayer2.source.MediaSource createSource(@NonNull Uri uri, @NonNull Context context) {
        String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(context, "myTarget");
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context, userAgent);

        int type = com.google.android.exoplayer2.util.Util.inferContentType(uri);
        com.google.android.exoplayer2.source.MediaSource source;
        switch (type) {
            case 2:
                com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory factory;
                factory = new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(
                        new com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory(dataSourceFactory)
                );
                source = factory.createMediaSource(uri);
                break;
            default:
                com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory extFactory;
                extFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory);
                source = extFactory.createMediaSource(uri);
                break;
        }
        return source;
    }

    @NonNull
    public static com.google.android.exoplayer2.source.MediaSource createSourceForVideo(@NonNull VideoData videoData, @NonNull Context context) {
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
