/*
 * Stand-in for Facebook Audience Network's InterstitialAdListener (an outside ad service, not rebuilt here): an AdListener also told when an interstitial is shown and dismissed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
