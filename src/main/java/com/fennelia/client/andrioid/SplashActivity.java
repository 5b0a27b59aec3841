package com.fennelia.client.andrioid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennelia.client.andrioid.app.WOMApplication;

/**
 * The launcher: a signed-in user (an AUTH_TOKEN is stored) goes to the main screen, anyone else to
 * the landing screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WOMApplication app = (WOMApplication) getApplication();
		// No stored auth token means no signed-in user. finish() removes the splash, so Back never
		// returns to it.
		if (app.getAuthToken() == null) {
			startActivity(new Intent(this, LandingScreenActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
