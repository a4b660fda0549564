/*
 * Returns a short label for the active network: the subtype name for mobile links, the type name
 * for Wi-Fi, "unknown" for any other type, and null when there is no active network.
 */
package me.lorlato.internal.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {
	
	public static String getNetworkTypeName(ConnectivityManager connManager) {
		String name = null;
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			switch(networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					name = networkInfo.getSubtypeName();
					break;
				case ConnectivityManager.TYPE_WIFI:
					name = networkInfo.getTypeName();
					break;
				default:
					name = "unknown";
			}
		}
		return name;
	}
	
}
