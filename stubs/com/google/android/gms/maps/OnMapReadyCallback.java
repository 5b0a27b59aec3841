/*
 * Stand-in for Google Maps' OnMapReadyCallback (Play services maps is not served by any registry):
 * receives the map of a SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
