/*
 * Stand-in for Google Play services' ConnectionResult (a device service, not rebuilt here):
 * the result codes GoogleApiAvailability answers with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
