/*
 * Keeps the browsed city's id and name in the private "currentcity" preferences. setCurrentCity
 * writes both values in one commit. The static readers open the preferences anew on each call and
 * return "" for a value not yet set.
 */
package com.alrelix.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The city the user browses: its region id and name.
 */
public class CurrentCity {
	private static final String NAME = "currentcity";
	private static final String CITYID = "cityid";
	private static final String CITYNAME = "cityname";
	private final SharedPreferences pref;

	public CurrentCity(Context context) {
		pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void setCurrentCity(String id, String name) {
		// commit writes synchronously, so a CityID or CityName call that follows sees both new
		// values.
		pref.edit().putString(CITYID, id).putString(CITYNAME, name).commit();
	}

	public static String CityID(Context context) {
		return new CurrentCity(context).pref.getString(CITYID, "");
	}

	public static String CityName(Context context) {
		return new CurrentCity(context).pref.getString(CITYNAME, "");
	}
}
