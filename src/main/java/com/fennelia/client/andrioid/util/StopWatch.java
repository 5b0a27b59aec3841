package com.fennelia.client.andrioid.util;

/**
 * Measures the time since a start (now, or a given moment such as a resumed event's start time).
 */
public class StopWatch {
	private long startTime;
	private long stopTime;
	private boolean running;

	public void start() {
		startWithCustomTime(System.currentTimeMillis());
	}

	/**
	 * Counts from startMillis (epoch milliseconds), which may lie in the past.
	 */
	public void startWithCustomTime(long startMillis) {
		startTime = startMillis;
		running = true;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	/**
	 * Milliseconds from the start to now, or to the stop once stopped.
	 */
	public long getElapsedTime() {
		// Before any start or stop both times are 0, which gives 0. A start 5 minutes in the past
		// reads 300000 at once.
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}
}
