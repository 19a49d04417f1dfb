/*
 * Stand-in for Umeng's analytics SDK settings, which no registry serves: the one setting the app
 * writes.
 */
package com.mobclick.android;

public class UmengConstants {

	public static boolean enableCacheInUpdate = true;
}
