/*
 * Names five day periods by their hour labels, plus OTHER, and maps a label back to its constant.
 */
package com.fennelia.client.andrioid.model;

public enum TimeRange {

	MORNING("7am-12pm"), AFTERNOON("12pm-4pm"), EVENING("4pm-8pm"), NIGHT("8pm-12am"), MIDNIGHT("12am-7am"), OTHER("other");

	private String time;

	private TimeRange(String time) {
		this.time = time;
	}

	public String getValue() {
		return this.time;
	}

	/**
	 * Compares ignoring case, so "7AM-12PM" gives MORNING; any unmatched text gives OTHER, and a
	 * null argument throws NullPointerException.
	 */
	public static TimeRange getEnum(String time) {
		return time.equalsIgnoreCase(MORNING.getValue()) ? MORNING : time.equalsIgnoreCase(AFTERNOON.getValue()) ? AFTERNOON : time
				.equalsIgnoreCase(EVENING.getValue()) ? EVENING : time.equalsIgnoreCase(NIGHT.getValue()) ? NIGHT : time
				.equalsIgnoreCase(MIDNIGHT.getValue()) ? MIDNIGHT : OTHER;
	}

}
