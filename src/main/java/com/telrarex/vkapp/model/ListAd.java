/*
 * List entry standing for an ad slot, with one mutable flag that records whether the ad is native.
 */
package com.telrarex.vkapp.model;

public class ListAd extends ListItem {
    private boolean nativeAd;

    public ListAd(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }

    public boolean isNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }
}
