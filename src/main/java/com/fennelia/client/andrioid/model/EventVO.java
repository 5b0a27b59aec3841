package com.fennelia.client.andrioid.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

/**
 * An event, persisted by ollie in the events table and parsed from the server's event JSON
 * (by {@link #EventVO(String)}, or by Gson for UserResponse.userLatestEvent).
 * <p>
 * JSON keys: eventId, eventType, eventStartTime, confirmSafetyTime, endTime, createdAt,
 * updatedAt (dates as epoch milliseconds), duration (minutes), message, trackingURL,
 * trackingPin, mobileNumber, trackingLogArray [{latitude, longitude}],
 * eventLogArray [{eventMediaFileURL}], emergencyVideoList [String].
 */
@Table("events")
public class EventVO extends Model {

	/**
	 * Transient so that Gson neither reads nor writes the owning user; ollie stores it as user_id.
	 */
	@Column("user_id")
	public transient User user;

	@Column("event_id")
	public Long eventId;

	/**
	 * Duration in minutes.
	 */
	@SerializedName("duration")
	@Column("duration")
	public Integer eventDuration;

	@Column("start_time")
	public Date eventStartTime;

	@Column("end_time")
	public Date endTime;

	/**
	 * "EMERGENCY" (compared ignoring case) or another type name.
	 */
	@Column("type")
	public String eventType;

	/**
	 * Null while the event is still running.
	 */
	@Column("confirm_safety_time")
	public Date confirmSafetyTime;

	/**
	 * Never null after parsing (absent gives ""); a value equal to the app name means "no notes".
	 */
	@SerializedName("message")
	@Column("message")
	public String eventMsg = "";

	@Column("created_at")
	public Date createdAt;

	@Column("updated_at")
	public Date updatedAt;

	/**
	 * These are not columns, so ollie doesn't store them. An event loaded from the database has
	 * them null; only parsing fills them.
	 */
	private String trackingURL;
	private String trackingPin;
	private String mobileNumber;
	private List<TrackingLogVO> trackingLogArray;
	private List<EventLogVO> eventLogArray;
	private List<String> emergencyVideoList;

	public EventVO() {

	}

	/**
	 * Parses the server's event JSON. eventId is required; every other key is optional (absent or
	 * null gives null, except message, which gives ""). Malformed JSON or a missing eventId throws
	 * an IllegalArgumentException.
	 */
	public EventVO(String json) {
		try {
			JSONObject eventObj = new JSONObject(json);
			// getLong throws when eventId is absent or not a number, and the parse then ends with
			// IllegalArgumentException.
			this.eventId = eventObj.getLong("eventId");
			this.eventType = getString(eventObj, "eventType");
			this.eventStartTime = getDate(eventObj, "eventStartTime");
			this.confirmSafetyTime = getDate(eventObj, "confirmSafetyTime");
			this.endTime = getDate(eventObj, "endTime");
			this.createdAt = getDate(eventObj, "createdAt");
			this.updatedAt = getDate(eventObj, "updatedAt");
			// An absent duration leaves eventDuration null rather than 0, so "unknown" stays apart
			// from zero minutes.
			if (!eventObj.isNull("duration")) {
				this.eventDuration = eventObj.getInt("duration");
			}
			String message = getString(eventObj, "message");
			// Null becomes "" so that eventMsg keeps its never-null rule.
			this.eventMsg = message != null ? message : "";
			this.trackingURL = getString(eventObj, "trackingURL");
			this.trackingPin = getString(eventObj, "trackingPin");
			this.mobileNumber = getString(eventObj, "mobileNumber");

			if (!eventObj.isNull("trackingLogArray")) {
				JSONArray array = eventObj.getJSONArray("trackingLogArray");
				// An empty JSON array gives an empty list, so a null list means only that the key
				// was absent or null.
				this.trackingLogArray = new ArrayList<TrackingLogVO>(array.length());
				for (int i = 0; i < array.length(); i++) {
					// A non-object element throws and fails the whole parse; one bad point is not
					// skipped.
					this.trackingLogArray.add(new TrackingLogVO(array.getJSONObject(i)));
				}
			}
			if (!eventObj.isNull("eventLogArray")) {
				JSONArray array = eventObj.getJSONArray("eventLogArray");
				this.eventLogArray = new ArrayList<EventLogVO>(array.length());
				for (int i = 0; i < array.length(); i++) {
					this.eventLogArray.add(new EventLogVO(array.getJSONObject(i)));
				}
			}
			if (!eventObj.isNull("emergencyVideoList")) {
				JSONArray array = eventObj.getJSONArray("emergencyVideoList");
				this.emergencyVideoList = new ArrayList<String>(array.length());
				for (int i = 0; i < array.length(); i++) {
					this.emergencyVideoList.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked, and the half-filled object is never
			// returned.
			throw new IllegalArgumentException("Invalid event JSON: " + e.getMessage(), e);
		}
	}

	/**
	 * Absent or JSON null gives null (optString would give "null" for a JSON null).
	 */
	private static String getString(JSONObject obj, String key) throws JSONException {
		return obj.isNull(key) ? null : obj.getString(key);
	}

	/**
	 * Dates are epoch milliseconds; absent or JSON null gives null.
	 */
	private static Date getDate(JSONObject obj, String key) throws JSONException {
		// These are epoch milliseconds, not seconds: a value in seconds would read as a time a
		// thousand times too close to the epoch.
		return obj.isNull(key) ? null : new Date(obj.getLong(key));
	}

	public String getTrackingURL() {
		return this.trackingURL;
	}

	public String getTrackingPin() {
		return this.trackingPin;
	}

	public String getMobileNumber() {
		return this.mobileNumber;
	}

	/**
	 * Null when the JSON had no trackingLogArray.
	 */
	public List<TrackingLogVO> getTrackingLogArray() {
		return this.trackingLogArray;
	}

	/**
	 * Null when the JSON had no eventLogArray.
	 */
	public List<EventLogVO> getEventLogArray() {
		return this.eventLogArray;
	}

	/**
	 * Video URLs; null when the JSON had no emergencyVideoList.
	 */
	public List<String> getEmergencyVideoList() {
		return this.emergencyVideoList;
	}

}
