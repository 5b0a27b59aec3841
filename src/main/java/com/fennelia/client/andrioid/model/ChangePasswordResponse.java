package com.fennelia.client.andrioid.model;

/**
 * Reply to a password change (JSON keys status, errorMessage).
 */
public class ChangePasswordResponse {

	private String status;
	/**
	 * Gson fills both fields by name; each stays null when its key is absent.
	 */
	private String errorMessage;

	public String getStatus() {
		return this.status;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

}
