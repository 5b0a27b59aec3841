/*
 * Stand-in for Crashlytics (Fabric), which no Maven registry serves: only the two static calls the
 * app makes. Crash reports are not sent anywhere; they go to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logged exception", throwable);
	}

	/**
	 * Crashlytics' log(String) writes no logcat line; this one does.
	 */
	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
