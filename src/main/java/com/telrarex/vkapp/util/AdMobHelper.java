package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.vkapp.AppResources;

public class AdMobHelper {
    public static boolean hasAdMobKey(Context context) {
        String adMobKey = context.getString(AppResources.string.admob_native_key);
        return adMobKey.startsWith("ca-app-pub");
    }
}
