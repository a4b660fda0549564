/*
 * Stand-in for Facebook Audience Network's InterstitialAd (an outside ad service, not rebuilt here):
 * loadAd gets an ad id through its DisplayAdController (no network), show opens the ad in
 * AudienceNetworkActivity, and the listener is told of each step.
 */
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.internal.DisplayAdController;

public class InterstitialAd implements Ad {
	private final Context context;
	private final String placementId;
	private final DisplayAdController controller;
	private InterstitialAdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		this.controller = new DisplayAdController(placementId);
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		controller.load(this, new DisplayAdController.Callback() {
			public void onLoaded(String adId) {
				loaded = true;
				if (adListener != null) adListener.onAdLoaded(InterstitialAd.this);
			}

			public void onError(String message) {
				if (adListener != null) adListener.onError(InterstitialAd.this, new AdError(message));
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		context.startActivity(new Intent(context, AudienceNetworkActivity.class)
				.putExtra(AudienceNetworkActivity.EXTRA_PLACEMENT_ID, placementId)
				.putExtra(AudienceNetworkActivity.EXTRA_AD_ID, controller.getAdId())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	InterstitialAdListener getAdListener() {
		return adListener;
	}

	public void destroy() {
		controller.destroy();
		loaded = false;
	}
}
