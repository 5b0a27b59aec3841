package com.fennelia.client.andrioid.util;

import com.fennelia.client.andrioid.app.WOMApplication;

/**
 * The TrackingService the manifest starts: it fills the application field TrackingService leaves
 * to its subclass.
 */
public final class TrackingService_ extends TrackingService {

	@Override
	public void onCreate() {
		// Set before super.onCreate() so the field is filled by the time it runs.
		app = (WOMApplication) getApplication();
		super.onCreate();
	}
}
