/*
 * Stand-in for Facebook Audience Network's AdListener (an outside ad service, not rebuilt here): what an app is told about an ad.
 */
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
