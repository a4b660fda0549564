/*
 * Stand-in for Facebook Audience Network's BuildConfig (an outside ad service, not rebuilt here): the
 * version of the SDK these stand-ins take the place of.
 */
package com.facebook.ads;

public final class BuildConfig {
	public static final String VERSION_NAME = "5.1.0";
}
