package com.fennelia.client.andrioid.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.EBean;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provide basically restful service functionality
 * i.e call to an url with httpmethod (GET|POST|PUT|DELETE)
 * For HTTP GET, call callRestService(HTTP_METHOD_GET).
 * For HTTP POST,call callRestService(HTTP_METHOD_POST)..and so on
 */
@EBean
public class RestServiceFunction {

    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_PUT = 3;
    public static final int HTTP_METHOD_DELETE = 4;
    private static final String TAG = "RestServiceFunction";
    private RestServiceCallback callback;

    /**
     * callRestService call to an url with httpmethod (GET|POST|PUT|DELETE)
     * For HTTP GET, call callRestService(HTTP_METHOD_GET).
     * For HTTP POST,call callRestService(HTTP_METHOD_POST)..and so on
     *
     * @param type       can be (GET|POST|PUT|DELETE)
     * @param url        target url
     * @param json       JSONObject
     * @param requestId  for differentiating the service call
     */
    public void callRestService(Context context, final int type, final String url, final JSONObject json, final int requestId) {

        Logger.log(TAG, "type:" + type + ", url:" + url + ", json:" + json);
        StringEntity postParams = null;

        if (json != null) {
            try {
                // Null JSON leaves postParams null, so POST and PUT go out without a body.
                postParams = new StringEntity(json == null ? null : json.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Only used in log messages; unknown types still fall through the request switch and send
        // nothing.
        final String httpMethod = convertTypeCodeToString(type);

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Logger.log(TAG, "http " + httpMethod + " onSuccess" + response);
                // A JSON array response is passed on as its string form too, so callers must parse
                // either shape.
                callback.onSuccessRestCall(response.toString(), requestId);
            }

            @Override
            public void onSuccess(JSONArray response) {
                Logger.log(TAG, "http " + httpMethod + " onSuccess" + response);
                callback.onSuccessRestCall(response.toString(), requestId);
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.log(TAG, "http " + httpMethod + " onFailure" + e);
                // Every failure overload ends here, whatever the error body (object, array, text
                // or none). Only the exception message reaches the callback; the body is dropped.
                callback.onFailedRestCall(e.getMessage(), requestId);

            }
        };


        // The callback must be set before this call, because the handlers dereference it without a
        // null check.
        switch (type) {
            case HTTP_METHOD_GET:
                DefaultRestClient.get(url, null, jsonHttpResponseHandler);
                break;
            case HTTP_METHOD_POST:
                DefaultRestClient.post(context, url, postParams, jsonHttpResponseHandler);
                break;
            case HTTP_METHOD_PUT:
                DefaultRestClient.put(context, url, postParams, jsonHttpResponseHandler);
                break;
            case HTTP_METHOD_DELETE:
                DefaultRestClient.delete(url, jsonHttpResponseHandler);
                break;
        }

    }


    /**
     * Post file (binary data in multiform)
     *
     * @param url           Upload url
     * @param requestParams RequestParam
     * @param requestId     requestId for differentiating the service call
     */
    public void postMultipartFile(String url, RequestParams requestParams, final int requestId) {

        DefaultRestClient.postMultipartFile(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {

                // log at most the first 100 characters of the response
                if (response.length() > 100) {
                    // Keeps logs short for large upload replies: at most the first 100 characters.
                    Logger.log(TAG, "postMultipartFile " + response.substring(0, 100));
                } else {
                    Logger.log(TAG, "postMultipartFile" + response);
                }
                callback.onSuccessRestCall(response, requestId);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Logger.log(TAG, "postMultipartFile failure " + e);
                callback.onFailedRestCall(e.getMessage(), requestId);

            }
        });
    }

    private String convertTypeCodeToString(int type) {
        String result;
        switch (type) {
            case HTTP_METHOD_GET:
                result = "GET";
                break;
            case HTTP_METHOD_POST:
                result = "POST";
                break;
            case HTTP_METHOD_PUT:
                result = "PUT";
                break;
            case HTTP_METHOD_DELETE:
                result = "DELETE";
                break;
            default:
                result = "HTTTP Type undefined";
                break;
        }
        return result;
    }


    public void setCallback(RestServiceCallback callback) {
        this.callback = callback;
    }

}
