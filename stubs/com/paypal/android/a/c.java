/*
 * Stand-in for PayPal MECL's internal state holder polled by TokenFetchThread: its state d
 * (8 = fetch the stored device reference token, 12 = run f(), -1 = idle) and the calls the thread
 * makes.
 */
package com.paypal.android.a;

import com.paypal.android.MECL.PayPal;

public class c {
	/** Set from other threads and polled by TokenFetchThread. */
	volatile int d = -1;

	static void access$3700(c manager, int state) {
		manager.d = state;
	}

	/** Whether a device reference token is stored to be read. */
	boolean e() {
		return PayPal.getInstance().getParentContext().getFileStreamPath("DeviceReferenceToken").exists();
	}

	/** State 12's work; nothing in this app asks for it. */
	void f() {
	}
}
