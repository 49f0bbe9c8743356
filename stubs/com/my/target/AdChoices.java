// Stand-in for the myTarget SDK's AdChoices: a banner's ad-choices mark.
package com.my.target;

import android.support.annotation.NonNull;

import com.my.target.common.models.ImageData;

public final class AdChoices {

    @NonNull
    private final ImageData icon;

    public AdChoices(@NonNull ImageData icon) {
        this.icon = icon;
    }

    @NonNull
    public ImageData getIcon() {
        return icon;
    }
}
