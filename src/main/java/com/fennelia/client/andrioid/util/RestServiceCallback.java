package com.fennelia.client.andrioid.util;

/**
 * This class is a callback interface of RestServiceFunction. Perform override
 * onSuccessRestCall(String response,final int requestId) and
 * onFailedRestCall(final String response,final int requestId)
 */
public interface RestServiceCallback {
	/**
	 * requestId is the value passed to the request call, so one callback can serve several
	 * requests.
	 */
	public void onSuccessRestCall(String response,final int requestId);
	public void onFailedRestCall(final String response,final int requestId);
}
