/*
 * Holds the views of one ad row from the list_ad layout. It has fields for a unified native ad,
 * with its headline, body, icon, media and two buttons, and for a banner AdView.
 */
package com.telrarex.vkapp.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telrarex.vkapp.R;

class NativeAdHolder {
	static final int layoutId = R.layout.list_ad;

	Button secondaryButton, primaryButton;
	TextView headlineView, bodyView;
	ImageView iconView;
	LinearLayout topLayout, bottomLayout;
	UnifiedNativeAdView nativeAdView;
	AdView adView;
	MediaView mediaView;
}
