package com.alrelix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads only fixes the system already has; it never asks for a new one.
 */
public class LocationUtil {

	/**
	 * The device's last known position as {latitude, longitude}, from the first provider that
	 * has one; an exception when none has.
	 */
	public static String[] getLongitudeAndLatitude(Context context) throws Exception {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers, in the order the manager lists them; the fix returned may be
		// old.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return new String[] { String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()) };
			}
		}
		// Also thrown when no provider is enabled.
		throw new Exception("No known location");
	}
}
