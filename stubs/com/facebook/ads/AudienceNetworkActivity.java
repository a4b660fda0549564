/*
 * Stand-in for Facebook Audience Network's AudienceNetworkActivity (an outside ad service, not rebuilt
 * here): shows the interstitial whose ad id its intent carries (the ad in a WebView, a close button)
 * and tells the ad's listener when it is displayed, logs the impression, is clicked and dismissed.
 */
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.ads.internal.DisplayAdController;

public class AudienceNetworkActivity extends Activity {
	static final String EXTRA_PLACEMENT_ID = "placementId";
	static final String EXTRA_AD_ID = "adId";

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interstitialAd = (InterstitialAd) DisplayAdController.getLoadedAd(getIntent().getStringExtra(EXTRA_AD_ID));
		if (interstitialAd == null) {
			finish();
			return;
		}
		WebView ad = new WebView(this);
		ad.loadData("<html><body>ad " + getIntent().getStringExtra(EXTRA_AD_ID) + "</body></html>", "text/html", "UTF-8");
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener() != null) listener().onAdClicked(interstitialAd);
			}
		});
		Button close = new Button(this);
		close.setText("close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		FrameLayout layout = new FrameLayout(this);
		layout.addView(ad);
		layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		if (listener() != null) {
			listener().onInterstitialDisplayed(interstitialAd);
			listener().onLoggingImpression(interstitialAd);
		}
	}

	private InterstitialAdListener listener() {
		return interstitialAd.getAdListener();
	}

	@Override
	public void finish() {
		super.finish();
		if (interstitialAd != null && listener() != null) listener().onInterstitialDismissed(interstitialAd);
	}
}
