/*
 * Stand-in for Facebook Audience Network's Ad (an outside ad service, not rebuilt here): an ad, known by its placement id.
 */
package com.facebook.ads;

public interface Ad {
	String getPlacementId();
}
