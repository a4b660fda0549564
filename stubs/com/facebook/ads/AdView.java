/*
 * Stand-in for Facebook Audience Network's AdView (an outside ad service, not rebuilt here): a banner.
 * loadAd gets an ad id through its DisplayAdController (no network) and shows the ad in a WebView
 * child; the listener is told when it is loaded, when its impression is logged (shown in a window)
 * and when it is clicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.ads.internal.DisplayAdController;

public class AdView extends FrameLayout implements Ad {
	private final DisplayAdController controller;
	private final String placementId;
	private AdListener adListener;
	private boolean impressionLogged;

	/**
	 * No AdSize argument, unlike the SDK's constructor.
	 */
	public AdView(Context context, String placementId) {
		super(context);
		this.placementId = placementId;
		this.controller = new DisplayAdController(placementId);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		controller.load(this, new DisplayAdController.Callback() {
			public void onLoaded(String adId) {
				removeAllViews();
				WebView ad = new WebView(getContext());
				ad.loadData("<html><body>ad " + adId + "</body></html>", "text/html", "UTF-8");
				ad.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (adListener != null) adListener.onAdClicked(AdView.this);
					}
				});
				addView(ad);
				impressionLogged = false;
				if (adListener != null) adListener.onAdLoaded(AdView.this);
				logImpression();
			}

			public void onError(String message) {
				if (adListener != null) adListener.onError(AdView.this, new AdError(message));
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		logImpression();
	}

	private void logImpression() {
		if (!impressionLogged && controller.getAdId() != null && isAttachedToWindow()) {
			impressionLogged = true;
			if (adListener != null) adListener.onLoggingImpression(this);
		}
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void destroy() {
		controller.destroy();
		removeAllViews();
	}
}
