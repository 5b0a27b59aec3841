package com.fennelia.client.andrioid;

/**
 * Empty subclass of SplashActivity, the activity the manifest launches; every behaviour comes from
 * the parent class.
 */
public final class SplashActivity_ extends SplashActivity {
}
