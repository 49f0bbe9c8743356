package com.telrarex.vkapp.util;

import android.content.Context;

import com.bumptech.glide.e_2;

public class CustomCachingGlideModule extends com.bumptech.glide.d.a {
    @Override
    public void a(Context context, e_2 builder) {
        long diskCacheSizeBytes = 1024 * 1024 * 30;
        builder.a(new com.bumptech.glide.load.b.b.f(context, diskCacheSizeBytes));
        builder.a(new com.bumptech.glide.load.b.b.g(diskCacheSizeBytes));
    }
}
