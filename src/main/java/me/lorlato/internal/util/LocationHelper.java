package me.lorlato.internal.util;

import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationHelper {
	
	/**
	 * returns the last location object of the most accurate first. This is different from LocationManager.getLastKnownLocation because it's giving you the most accurate location instead of the most recent location.
	 * @param locationManager the manager whose providers are queried
	 * @param minTime the time a location should be newer than to be preferred
	 * @return the chosen location, or null if none is known
	 */
	public static Location getLastKnownLocation(LocationManager locationManager, long minTime) {
		// minTime is compared against Location.getTime, so it is in the same epoch milliseconds.
		List<String> providers = locationManager.getAllProviders();
		Location bestLocation = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = 0;

		if (providers != null) {
			for (String provider : providers) {
				Location location = locationManager.getLastKnownLocation(provider);
				
				if (location != null) {
					float accuracy = location.getAccuracy();
					long time = location.getTime();

					// Among locations newer than minTime, the smallest accuracy value wins,
					// regardless of provider order.
					if ((time > minTime && accuracy < bestAccuracy)) {
						bestLocation = location;
						bestAccuracy = accuracy;
						bestTime = time;
					}
					else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
						bestLocation = location;
						bestTime = time;
					}
				}
			}
		}

		return bestLocation;
	}
	
}
