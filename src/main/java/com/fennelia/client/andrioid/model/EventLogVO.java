package com.fennelia.client.andrioid.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry of an event (an element of the event's eventLogArray).
 */
public class EventLogVO {

	private String eventMediaFileURL;

	public EventLogVO() {

	}

	/**
	 * An absent or null eventMediaFileURL leaves the URL null.
	 */
	public EventLogVO(JSONObject eventLogObj) throws JSONException {
		// isNull is true for both an absent key and JSON null, so getString only sees a present
		// value.
		if (!eventLogObj.isNull("eventMediaFileURL")) {
			this.eventMediaFileURL = eventLogObj.getString("eventMediaFileURL");
		}
	}

	/**
	 * URL of the photo or video attached to this log entry, or null.
	 */
	public String getEventMediaFileURL() {
		return this.eventMediaFileURL;
	}

}
