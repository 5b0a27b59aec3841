package com.fennelia.client.andrioid.model;

/**
 * One crime type of a grid report's trend (parsed by Gson), the most frequent type first.
 */
public class CrimeTrend {

	/**
	 * Only the type name is kept; the rank is given by the position in the list.
	 */
	private String crimeType;

	public String getCrimeType() {
		return crimeType;
	}
}
