package com.fennelia.client.andrioid.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * A static wrapper that shares one AsyncHttpClient across all requests.
 */
public class DefaultRestClient {
	private static Header[] headers = { new BasicHeader("Content-type",
			"application/json") };
	private static AsyncHttpClient client = null;

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		getHttpClient().get(url, params, responseHandler);
	}

	public static void post(Context context, String url,
			StringEntity requestBody, AsyncHttpResponseHandler responseHandler) {

		// The body is sent as JSON through the explicit content type.
		getHttpClient().post(context, url, requestBody, "application/json",
				responseHandler);
	}

	public static void put(Context context, String url,
			StringEntity requestBody, AsyncHttpResponseHandler responseHandler) {

		getHttpClient().put(context, url, requestBody, "application/json",
				responseHandler);
	}
	
	public static void delete(String url, AsyncHttpResponseHandler responseHandler){
		getHttpClient().delete(url, responseHandler);
	}
	
	public static void postMultipartFile(String url,RequestParams params, AsyncHttpResponseHandler responseHandler){
		getHttpClient().post(url, params, responseHandler);
	}

	/**
	 * The client is created lazily with a 30-second timeout. This is not synchronized, so it is
	 * meant to be called from a single thread.
	 */
	private static AsyncHttpClient getHttpClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(30 * 1000);
		}
		return client;
	}
}
