/*
 * Stand-in for the Chartboost ad SDK's Chartboost class (an outside ad service, not rebuilt here).
 * No network: startWithAppId keeps the app's ids in the shared instance, cacheInterstitial issues an
 * ad id for the location, showInterstitial opens it in CBImpressionActivity; the delegate is told of
 * each step (cached, displayed, clicked, dismissed and closed).
 */
package com.chartboost.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Chartboost {
	/** the version of the SDK this stand-in takes the place of */
	private static final String SDK_VERSION = "7.3.1";
	private static Chartboost sharedChartboost;
	private static ChartboostDelegate delegate;

	private final Context context;
	private final String appId;
	private final String appSignature;
	/** location -> id of the ad cached there */
	private final Map<String, String> cached = new HashMap<String, String>();

	/** the mediation an app names when it shows Chartboost ads through another network */
	public static class CBMediation { }

	private Chartboost(Context context, String appId, String appSignature) {
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.appSignature = appSignature;
	}

	public static void startWithAppId(Context context, String appId, String appSignature) {
		sharedChartboost = new Chartboost(context, appId, appSignature);
		post(new Runnable() {
			public void run() {
				if (delegate != null) delegate.didInitialize();
			}
		});
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static ChartboostDelegate getDelegate() {
		return delegate;
	}

	public static void cacheInterstitial(final String location) {
		post(new Runnable() {
			public void run() {
				if (sharedChartboost == null) {
					if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				} else if (delegate == null || delegate.shouldRequestInterstitial(location)) {
					// Caches at once without a request, so once started it never fails; the SDK's
					// load can.
					sharedChartboost.cached.put(location, UUID.randomUUID().toString());
					if (delegate != null) delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return sharedChartboost != null && sharedChartboost.cached.containsKey(location);
	}

	public static void showInterstitial(final String location) {
		post(new Runnable() {
			public void run() {
				if (!hasInterstitial(location)) {
					if (delegate != null) delegate.didFailToLoadInterstitial(location, sharedChartboost == null
							? CBError.CBImpressionError.SESSION_NOT_STARTED : CBError.CBImpressionError.NO_AD_FOUND);
				} else if (delegate == null || delegate.shouldDisplayInterstitial(location)) {
					Intent intent = new Intent(sharedChartboost.context, CBImpressionActivity.class)
							.putExtra(CBImpressionActivity.EXTRA_LOCATION, location)
							.putExtra(CBImpressionActivity.EXTRA_AD_ID, sharedChartboost.cached.remove(location))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sharedChartboost.context.startActivity(intent);
				}
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
