package com.fennelia.client.andrioid.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Callers pass messages that may be null (a missing name, an
 * exception without a message), which android.util.Log refuses, so null is logged as "null".
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Also logs the throwable's stack trace after the message.
	 */
	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
