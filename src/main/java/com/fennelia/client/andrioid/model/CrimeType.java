package com.fennelia.client.andrioid.model;

/**
 * Crime type sent as crimeType when an event is reported; only OTHER is used by the app.
 */
public enum CrimeType {
	/**
	 * Sent by name, so renaming a constant changes what the server receives.
	 */
	OTHER
}
