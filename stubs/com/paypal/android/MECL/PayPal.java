/*
 * Stand-in for PayPal MECL's library object (no registry serves a MECL build that the first
 * commit's com/paypal/android/a/TokenFetchThread compiles against): the calls TokenFetchThread
 * makes, and init to set it up with the app's context. It keeps the device reference token it is
 * given.
 */
package com.paypal.android.MECL;

import android.content.Context;

public class PayPal {
	private static PayPal instance;

	private final Context parentContext;
	private volatile String deviceReferenceToken;

	private PayPal(Context parentContext) {
		this.parentContext = parentContext;
	}

	public static PayPal init(Context parentContext) {
		instance = new PayPal(parentContext);
		return instance;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public Context getParentContext() {
		return parentContext;
	}

	public void receivedDeviceReferenceToken(String token) {
		deviceReferenceToken = token;
	}

	public void couldNotFetchDeviceReferenceToken() {
		deviceReferenceToken = null;
	}

	/** The last token fetched, null when there is none or the last fetch failed. */
	public String getDeviceReferenceToken() {
		return deviceReferenceToken;
	}
}
