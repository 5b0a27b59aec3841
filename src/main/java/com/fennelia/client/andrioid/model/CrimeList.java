package com.fennelia.client.andrioid.model;

/**
 * One crime of a grid report (parsed by Gson): where it happened, its type and whether it was
 * violent.
 */
public class CrimeList {

	/**
	 * Gson leaves 0.0 and false for absent keys, so a missing position reads as 0,0.
	 */
	private double latitude;
	private double longitude;
	private boolean violent;
	private String crimeType;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isViolent() {
		return violent;
	}

	public String getCrimeType() {
		return crimeType;
	}
}
