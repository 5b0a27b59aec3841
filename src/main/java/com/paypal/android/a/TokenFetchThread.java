/*
 * Background thread that checks the state of the object passed in every 100 ms. In state 8 it
 * reads the "DeviceReferenceToken" file from the PayPal parent context and passes its text to
 * PayPal, or reports that the token could not be fetched. In state 12 it calls f(). The loop has
 * no exit of its own.
 */
package com.paypal.android.a;

import com.paypal.android.MECL.PayPal;

import java.io.FileInputStream;

final class TokenFetchThread extends Thread {
	private c manager;

	TokenFetchThread(c manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		while (true) {
			switch (this.manager.d) {
			case 8:
				// Both handled cases first call access$3700 with -1 before doing their work.
				c.access$3700(this.manager, -1);
				if (this.manager.e()) {
					try {
						FileInputStream stream = PayPal.getInstance()
								.getParentContext()
								.openFileInput("DeviceReferenceToken");
						// The buffer is sized from available(), and any read error or missing file
						// ends in couldNotFetchDeviceReferenceToken.
						byte[] buffer = new byte[stream.available()];
						stream.read(buffer);
						stream.close();
						String token = new String(buffer);
						PayPal.getInstance().receivedDeviceReferenceToken(token);

					} catch (Throwable e) {
						PayPal.getInstance().couldNotFetchDeviceReferenceToken();
						e.printStackTrace();
					}
				} else {
					PayPal.getInstance().couldNotFetchDeviceReferenceToken();
				}
				break;
			case 12:
				c.access$3700(this.manager, -1);
				this.manager.f();
				break;
			}
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
