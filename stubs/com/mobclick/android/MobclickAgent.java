/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent), which no registry serves: the members the
 * app calls, reporting nothing and checking for no update.
 */
package com.mobclick.android;

import android.content.Context;

/**
 * Every method is empty here, while Umeng's SDK records sessions and errors.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
