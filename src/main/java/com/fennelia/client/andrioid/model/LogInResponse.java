package com.fennelia.client.andrioid.model;

/**
 * Reply to a log-in (JSON keys authToken, userid).
 */
public class LogInResponse {

	/**
	 * Gson checks nothing, so either value is null when the reply lacks its key.
	 */
	private String authToken;
	private String userid;

	public String getAuthToken() {
		return this.authToken;
	}

	public String getUserid() {
		return this.userid;
	}

}
