package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.my.target.common.models.VideoData;

public class MediaSourceFactory {

    @NonNull
    public static com.google.android.exoplayer2.source.l createSource(@NonNull Uri uri, @NonNull Context context) {
        String userAgent = com.google.android.exoplayer2.h.y.a(context, "myTarget");
        com.google.android.exoplayer2.g.n dataSourceFactory = new com.google.android.exoplayer2.g.n(context, userAgent);

        int type = com.google.android.exoplayer2.h.y.b(uri);
        com.google.android.exoplayer2.source.l source;
        switch (type) {
            case 2:
                com.google.android.exoplayer2.source.c.j.a factory;
                factory = new com.google.android.exoplayer2.source.c.j.a(
                        new com.google.android.exoplayer2.source.c.b(dataSourceFactory)
                );
                source = factory.a(uri);
                break;
            default:
                com.google.android.exoplayer2.source.j.c extFactory;
                extFactory = new com.google.android.exoplayer2.source.j.c(dataSourceFactory);
                source = extFactory.a(uri);
                break;
        }
        return source;
    }

    @NonNull
    public static com.google.android.exoplayer2.source.l createSourceForVideo(@NonNull VideoData videoData, @NonNull Context context) {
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
