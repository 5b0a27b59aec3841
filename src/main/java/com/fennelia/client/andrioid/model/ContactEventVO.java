package com.fennelia.client.andrioid.model;

import java.util.Date;

/**
 * An event of another user who has this user as a contact; built from push data or filled by Gson
 * for UserResponse.contactEventList (JSON keys equal the field names).
 */
public class ContactEventVO {

	/**
	 * 0 when the source had no eventId, which can't be told from a real id of 0.
	 */
	private long eventId;
	private EventType eventType;
	private String name;
	private Date eventStartTime;
	private boolean eventStart;
	private boolean confirmSafety;

	/**
	 * Gson and push parsing both create instances here. Until set, eventId is 0, the booleans are
	 * false and the references are null.
	 */
	public ContactEventVO() {

	}

	public long getEventId() {
		return this.eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public EventType getEventType() {
		return this.eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getEventStartTime() {
		return this.eventStartTime;
	}

	public void setEventStartTime(Date eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	public void setEventStart(boolean eventStart) {
		this.eventStart = eventStart;
	}

	public boolean isConfirmSafety() {
		return this.confirmSafety;
	}

	public void setConfirmSafety(boolean confirmSafety) {
		this.confirmSafety = confirmSafety;
	}

}
