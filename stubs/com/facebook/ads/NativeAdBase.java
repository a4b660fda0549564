/*
 * Stand-in for Facebook Audience Network's NativeAdBase (an outside ad service, not rebuilt here): a
 * native ad the app lays out itself. loadAd gets an ad id (no network); registerViewForInteraction
 * records the app's view in the SDK's view cache, logs the impression and makes a tap a click; the
 * listener is told of each step.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.NativeAdViews;

public class NativeAdBase implements Ad {
	private final NativeAdViews views = new NativeAdViews(this);
	private final String placementId;
	private final DisplayAdController controller;
	private NativeAdListener adListener;
	private boolean loaded;

	public NativeAdBase(Context context, String placementId) {
		this.placementId = placementId;
		this.controller = new DisplayAdController(placementId);
	}

	public void setAdListener(NativeAdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		controller.load(this, new DisplayAdController.Callback() {
			public void onLoaded(String adId) {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded(NativeAdBase.this);
					adListener.onMediaDownloaded(NativeAdBase.this);
				}
			}

			public void onError(String message) {
				if (adListener != null) adListener.onError(NativeAdBase.this, new AdError(message));
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void registerViewForInteraction(View view) {
		views.register(view);
		// Logged at registration here; Audience Network logs the impression only once the ad is on
		// screen.
		if (adListener != null) adListener.onLoggingImpression(this);
	}

	/** a tap on a registered view */
	public void onViewClicked() {
		if (adListener != null) adListener.onAdClicked(this);
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void destroy() {
		controller.destroy();
		loaded = false;
	}
}
