/*
 * Stand-in for Google Maps' CameraUpdate (Play services maps is not served by any registry): a move
 * to a target, a target and zoom, or bounds fitted into the view (Web Mercator, 256 dp world tile).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	private final LatLng target;
	private final float zoom;
	final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this update; bounds need the view's size, without it only the centre moves.
	 */
	CameraPosition apply(CameraPosition current, int width, int height, float density) {
		if (bounds == null) {
			return CameraPosition.fromLatLngZoom(target, clamp(Float.isNaN(zoom) ? current.zoom : zoom));
		}
		double west = MapCanvas.worldX(bounds.southwest.longitude);
		double east = MapCanvas.worldX(bounds.northeast.longitude);
		double spanX = east >= west ? east - west : east + 1 - west;
		double north = MapCanvas.worldY(bounds.northeast.latitude);
		double south = MapCanvas.worldY(bounds.southwest.latitude);
		double centreX = west + spanX / 2;
		LatLng centre = new LatLng(MapCanvas.latitude((north + south) / 2), MapCanvas.longitude(centreX - Math.floor(centreX)));
		if (width == 0 || height == 0) {
			return CameraPosition.fromLatLngZoom(centre, current.zoom);
		}
		double tile = MapCanvas.TILE_DP * density;
		double scale = Math.min(Math.max(1, width - 2 * padding) / spanX, Math.max(1, height - 2 * padding) / (south - north));
		return CameraPosition.fromLatLngZoom(centre, clamp((float) (Math.log(scale / tile) / Math.log(2))));
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
