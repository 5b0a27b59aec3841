package com.fennelia.client.andrioid.model;

/**
 * Reply to a forgot-password request (JSON key emailAddr).
 */
public class ForgotPasswordResponse {

	/**
	 * Filled by Gson; null when the reply lacks the key.
	 */
	private String emailAddr;

	public String getEmailAddr() {
		return this.emailAddr;
	}

}
