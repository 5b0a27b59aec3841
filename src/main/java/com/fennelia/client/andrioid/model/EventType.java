package com.fennelia.client.andrioid.model;

/**
 * Event kinds carried by the push payload key eventType; the names must match exactly, because
 * they are read with valueOf.
 */
public enum EventType {
	/**
	 * valueOf throws IllegalArgumentException on an unknown name, so renaming a constant breaks
	 * payloads that use the old name.
	 */
	NORMAL, NORMAL_END, EMERGENCY, EMERGENCY_END
}
