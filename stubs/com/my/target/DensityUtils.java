// Stand-in for the myTarget SDK's DensityUtils: converts dp to pixels by the display density.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;

public final class DensityUtils {

    private final float density;

    private DensityUtils(float density) {
        this.density = density;
    }

    @NonNull
    public static DensityUtils of(@NonNull Context context) {
        return new DensityUtils(context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, @NonNull Context context) {
        return of(context).dpToPx(dp);
    }

    public int dpToPx(int dp) {
        return Math.round(dp * density);
    }
}
