/*
 * Stand-in for the Chartboost ad SDK's CBImpressionActivity (an outside ad service, not rebuilt here):
 * shows the interstitial named by its intent (the ad in a WebView, a close button) and tells the
 * delegate when it is displayed, clicked, and dismissed and closed.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

public class CBImpressionActivity extends Activity {
	static final String EXTRA_LOCATION = "location";
	static final String EXTRA_AD_ID = "adId";

	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		location = getIntent().getStringExtra(EXTRA_LOCATION);
		WebView ad = new WebView(this);
		ad.loadData("<html><body>ad " + getIntent().getStringExtra(EXTRA_AD_ID) + "</body></html>", "text/html", "UTF-8");
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Chartboost.getDelegate() != null) Chartboost.getDelegate().didClickInterstitial(location);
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
		if (Chartboost.getDelegate() != null) Chartboost.getDelegate().didDisplayInterstitial(location);
	}

	@Override
	public void finish() {
		super.finish();
		ChartboostDelegate delegate = Chartboost.getDelegate();
		if (delegate != null) {
			delegate.didDismissInterstitial(location);
			delegate.didCloseInterstitial(location);
		}
	}
}
