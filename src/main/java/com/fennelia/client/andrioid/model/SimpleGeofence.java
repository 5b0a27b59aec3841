package com.fennelia.client.andrioid.model;

/**
 * A circular region the app watches: its id (the safe zone's name), centre, radius in metres, how
 * long it lasts (-1: until removed). The transitions asked for (Geofence.GEOFENCE_TRANSITION_*) are
 * not kept: the platform's proximity alerts that carry it report both entering and leaving.
 */
public class SimpleGeofence {
	private final String id;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;

	/**
	 * transitionType is not stored (see the class comment). All fields are final, so a changed
	 * region needs a new object.
	 */
	public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
			long expirationDuration, int transitionType) {
		this.id = geofenceId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
	}

	public String getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * -1 means the region lasts until it is removed.
	 */
	public long getExpirationDuration() {
		return expirationDuration;
	}
}
