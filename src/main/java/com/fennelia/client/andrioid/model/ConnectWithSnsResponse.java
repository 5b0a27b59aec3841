package com.fennelia.client.andrioid.model;

/**
 * Reply to connecting with a social network (JSON keys status, authToken, userid, userIdType).
 */
public class ConnectWithSnsResponse {

	public enum Status {
		/** The account already exists and is linked: log in with authToken and userid. */
		REGISTERED,
		/** A new account was created: continue sign-up with authToken. */
		ACCOUNT_CREATED,
		/** An account with this identity seems to exist: ask the user to link it (userIdType). */
		ALLEGEDLY_REGISTERED
	}

	/**
	 * Gson matches the status string to a constant by name, and an unknown or absent value leaves
	 * status null. A switch on a null status throws NullPointerException.
	 */
	private Status status;
	private String authToken;
	private String userid;
	private String userIdType;

	public Status getStatus() {
		return this.status;
	}

	public String getAuthToken() {
		return this.authToken;
	}

	public String getUserid() {
		return this.userid;
	}

	/**
	 * "MOBILE" or "EMAIL".
	 */
	public String getUserIdType() {
		return this.userIdType;
	}

}
