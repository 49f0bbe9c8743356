/*
 * Reports whether the native-ad string resource looks like an AdMob id, judged only by its
 * "ca-app-pub" prefix.
 */
package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.vkapp.R;

public class AdMobHelper {
    public static boolean hasAdMobKey(Context context) {
        String adMobKey = context.getString(R.string.admob_native_key);
        return adMobKey.startsWith("ca-app-pub");
    }
}
