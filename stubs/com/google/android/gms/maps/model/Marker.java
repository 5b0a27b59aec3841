/*
 * Stand-in for Google Maps' Marker (Play services maps is not served by any registry): a pin on the
 * map with a title shown in its info window; the map that made it hears of every change.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	/** The owning map's hook. */
	public interface OnChange {
		void onChange(Marker marker);
	}

	private final OnChange onChange;
	private LatLng position;
	private final String title;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, OnChange onChange) {
		this.onChange = onChange;
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		onChange.onChange(this);
	}

	public String getTitle() {
		return title;
	}

	/** As on the real map, a marker without a title has no info window. */
	public void showInfoWindow() {
		if (title != null) {
			infoWindowShown = true;
			onChange.onChange(this);
		}
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		onChange.onChange(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
