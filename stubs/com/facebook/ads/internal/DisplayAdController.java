/*
 * Stand-in for Facebook Audience Network's internal DisplayAdController (an outside ad service, not
 * rebuilt here). No network: loading issues an ad id for the placement and reports back on the main
 * thread; each loaded ad is kept by its ad id until it is destroyed.
 */
package com.facebook.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DisplayAdController {
	private static final Map<String, Object> loadedAds = new HashMap<String, Object>();

	private final String placementId;
	private String adId;

	public interface Callback {
		void onLoaded(String adId);

		void onError(String message);
	}

	public DisplayAdController(String placementId) {
		this.placementId = placementId;
	}

	public void load(final Object ad, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(placementId)) {
					callback.onError("no placement id");
					return;
				}
				destroy();
				adId = UUID.randomUUID().toString();
				loadedAds.put(adId, ad);
				callback.onLoaded(adId);
			}
		});
	}

	public String getAdId() {
		return adId;
	}

	public static Object getLoadedAd(String adId) {
		return loadedAds.get(adId);
	}

	public void destroy() {
		if (adId != null) loadedAds.remove(adId);
		adId = null;
	}
}
