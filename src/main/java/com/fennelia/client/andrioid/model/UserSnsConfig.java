package com.fennelia.client.andrioid.model;

/**
 * A social network linked to the user (JSON keys snsName, notify), e.g. snsName "facebook".
 */
public class UserSnsConfig {

	/**
	 * This class is also the whole reply of postIntegrateWithSns.
	 */
	private String snsName;
	private Boolean notify;

	public String getSnsName() {
		return this.snsName;
	}

	/**
	 * Null when the JSON had no notify key.
	 */
	public Boolean isNotify() {
		return this.notify;
	}

}
