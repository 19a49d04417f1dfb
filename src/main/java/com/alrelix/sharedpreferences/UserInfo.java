package com.alrelix.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrelix.util.Util;

/**
 * The user ID that the server gave this device at registration.
 */
public class UserInfo {
	private static final String NAME = "userinfo";
	private static final String USERID = "uid";
	private final SharedPreferences pref;

	public UserInfo(Context context) {
		pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void setUserID(String uid) {
		pref.edit().putString(USERID, uid).commit();
	}

	public String getUserID() {
		// Empty until a registration stored anything.
		return pref.getString(USERID, "");
	}

	/** True once the server gave an ID; a failed registration (Util.USERERROR) is tried again. */
	public boolean isRegister() {
		String uid = getUserID();
		// "" gives false, "-1" gives false, "17" gives true.
		return uid.length() > 0 && !Util.USERERROR.equals(uid);
	}

	public static String UserID(Context context) {
		return new UserInfo(context).getUserID();
	}
}
