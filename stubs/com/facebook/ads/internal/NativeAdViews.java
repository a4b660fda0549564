/*
 * Stand-in for Facebook Audience Network's internal view cache of native ads (an outside ad service,
 * not rebuilt here): every view an app registers for a native ad, weakly, with the ad's views
 * record; a tap on such a view is the ad's click.
 */
package com.facebook.ads.internal;

import android.view.View;

import com.facebook.ads.NativeAdBase;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class NativeAdViews {
	private static WeakHashMap<View, WeakReference<NativeAdViews>> registeredViews = new WeakHashMap<View, WeakReference<NativeAdViews>>();

	private final NativeAdBase ad;

	public NativeAdViews(NativeAdBase ad) {
		this.ad = ad;
	}

	public void register(View view) {
		registeredViews.put(view, new WeakReference<NativeAdViews>(this));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.onViewClicked();
			}
		});
	}
}
