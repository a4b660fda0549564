/*
 * Stand-in for Facebook Audience Network's AdError (an outside ad service, not rebuilt here): why an ad failed.
 */
package com.facebook.ads;

/**
 * No error code, unlike the SDK's AdError.
 */
public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
