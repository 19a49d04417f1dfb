/*
 * Keeps latitude and longitude as strings in the private "gps" preferences. setGPS stores both in
 * one commit. Each getter returns "0" until a position is stored, so a caller gets 0,0 rather than
 * null before the first fix.
 */
package com.alrelix.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's last known coordinates, as the nearby search sends them.
 */
public class GPS {
	private static final String NAME = "gps";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private final SharedPreferences pref;

	public GPS(Context context) {
		pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void setGPS(String latitude, String longitude) {
		pref.edit().putString(LATITUDE, latitude).putString(LONGITUDE, longitude).commit();
	}

	public String getLatitude() {
		return pref.getString(LATITUDE, "0");
	}

	public String getLongitude() {
		return pref.getString(LONGITUDE, "0");
	}
}
