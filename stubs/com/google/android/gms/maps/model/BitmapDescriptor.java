/*
 * Stand-in for Google Maps' BitmapDescriptor (Play services maps is not served by any registry): a
 * marker image, here a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
