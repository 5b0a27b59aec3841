/*
 * Stand-in for Play services location's Geofence (not served by any registry): only the transition
 * constants the app passes to its own geofence (model.SimpleGeofence), with Play services' values. The
 * app registers geofences with the platform LocationManager (WOMApplication.addGeoFence).
 */
package com.google.android.gms.location;

public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
}
