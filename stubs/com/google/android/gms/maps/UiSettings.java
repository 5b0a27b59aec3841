/*
 * Stand-in for Google Maps' UiSettings (Play services maps is not served by any registry): the map's
 * on-screen controls that MapCanvas shows. The stand-in draws no map toolbar.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private final GoogleMap map;
	boolean myLocationButtonEnabled = true;
	boolean zoomControlsEnabled = true;

	UiSettings(GoogleMap map) {
		this.map = map;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		map.refresh();
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		map.refresh();
	}

	public void setMapToolbarEnabled(boolean enabled) {
		// No toolbar is drawn, so there is nothing to turn on or off.
	}
}
