package com.fennelia.client.andrioid.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked position of an event (an element of the event's trackingLogArray).
 */
public class TrackingLogVO {

	private double latitude;
	private double longitude;

	/**
	 * Gson's path: absent keys leave 0.0, which can't be told from a real point at 0,0.
	 */
	public TrackingLogVO() {

	}

	/**
	 * Both latitude and longitude are required; a missing or non-numeric key throws.
	 */
	public TrackingLogVO(JSONObject trackingLogObj) throws JSONException {
		this.latitude = trackingLogObj.getDouble("latitude");
		this.longitude = trackingLogObj.getDouble("longitude");
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

}
