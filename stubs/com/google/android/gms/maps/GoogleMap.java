/*
 * Stand-in for Google Maps' GoogleMap (Play services maps is not served by any registry): keeps what
 * the app puts on the map (camera, markers, polylines, listeners, my-location layer) and has MapCanvas
 * draw it. My location is the platform LocationManager's latest last-known fix.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings(this);
	final List<Marker> markers = new ArrayList<Marker>();
	final List<BitmapDescriptor> markerIcons = new ArrayList<BitmapDescriptor>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
	/** A bounds update made before the view had its size; applied again once it has. */
	private CameraUpdate pendingBoundsUpdate;
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private MapCanvas canvas;

	GoogleMap(Context context) {
		this.context = context;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Google Maps throws SecurityException here without a location permission; this stub
		// checks none.
		myLocationEnabled = enabled;
		refresh();
	}

	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Returns no Polyline, unlike Google Maps.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Marker.OnChange() {
			@Override
			public void onChange(Marker changed) {
				markerChanged(changed);
			}
		});
		markers.add(marker);
		markerIcons.add(options.getIcon());
		refresh();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		boolean laidOut = canvas != null && canvas.getWidth() > 0 && canvas.getHeight() > 0;
		// Google Maps throws IllegalStateException for a bounds update before the map is laid out;
		// this stub keeps it and applies it again from onSizeKnown.
		pendingBoundsUpdate = update.bounds != null && !laidOut ? update : null;
		cameraPosition = laidOut
				? update.apply(cameraPosition, canvas.getWidth(), canvas.getHeight(), canvas.density)
				: update.apply(cameraPosition, 0, 0, 0);
		refresh();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Only one info window is open at a time. */
	private void markerChanged(Marker changed) {
		if (changed.isInfoWindowShown()) {
			for (Marker marker : markers) {
				if (marker != changed && marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
			}
		}
		refresh();
	}

	void attach(MapCanvas canvas) {
		this.canvas = canvas;
		refresh();
	}

	void refresh() {
		if (canvas != null) {
			canvas.refresh();
		}
	}

	boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	void onSizeKnown() {
		if (pendingBoundsUpdate != null) {
			moveCamera(pendingBoundsUpdate);
		}
	}

	void setCamera(CameraPosition position) {
		cameraPosition = position;
		pendingBoundsUpdate = null;
		refresh();
	}

	void clickMyLocationButton() {
		if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) {
			return;
		}
		Location location = getMyLocation();
		if (location != null) {
			moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		}
	}

	void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
