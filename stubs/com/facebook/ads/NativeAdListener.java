/*
 * Stand-in for Facebook Audience Network's NativeAdListener (an outside ad service, not rebuilt here): an AdListener also told when a native ad's media are ready.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
	void onMediaDownloaded(Ad ad);
}
