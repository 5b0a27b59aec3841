/*
 * Runs the Facebook sign-in steps and the two backend calls that follow them. The static helpers
 * start SDK login with read or publish permissions. getFacebookUserGraph then fetches the user's
 * Graph "me" object and keeps it along with the token. Depending on the FacebookAction, it then
 * posts either a verify request carrying the Facebook id or a connect request carrying the profile
 * JSON, both through one shared RestServiceFunction. Replies come back to this object's
 * RestServiceCallback methods, which pass the outcome to the verify or connect listener by request
 * id, so the matching listener must be set before getFacebookUserGraph is called.
 */
package com.fennelia.client.andrioid.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.fennelia.client.andrioid.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be used to perform Facebook login and verify if Facebook account
 * has been used to sign up or not.
 * <p/>
 * What you need to do is to call loginWithReadPermission(Fragment) to login with Facebook
 * Afterward you need to implement OnFacebookVerifyRestServiceListener to get callback to know the result
 * Finally, you need to call getFacebookUserGraph() to get the user graph from Facebook.
 */
public class FacebookLoginManager implements RestServiceCallback {

    /**
     * Used only for the error strings given to listeners in the REST callbacks; the request
     * methods take their context as a parameter instead.
     */
    private Context mContext;
    private AccessToken mAccessToken;
    private RestServiceFunction restServiceFunction;
    private OnFacebookVerifyRestServiceListener mOnFacebookVerifyRestServiceListener;
    /**
     * Holds the last Graph "me" response and is null until one arrives. getFacebookConnectJSON
     * reads it, so that method must run after a successful graph fetch.
     */
    private JSONObject facebookUserDetails;
    OnFacebookConnectRestServiceListener mOnFacebookConnectRestServiceListener;

    /**
     * Tags each REST call so that the shared callbacks can tell a verify reply from a connect
     * reply.
     */
    private static final int FACEBOOK_VERIFY_REQUEST_ID = 0;
    private static final int FACEBOOK_CONNECT_REQUEST_ID = 1;
    private static final String TAG = "FacebookLoginHelper";

    /**
     * Registers this object as the callback of its RestServiceFunction, so both request kinds
     * reply through onSuccessRestCall and onFailedRestCall.
     */
    public FacebookLoginManager(Context mContext) {
        this.mContext = mContext;
        restServiceFunction = new RestServiceFunction();
        restServiceFunction.setCallback(this);
    }

    /**
     * @param context     context of the Fragment/Activity caller
     * @param accessToken a new access token provided by FacebookService SDK
     * @param authToken   is auth token for connect to facebook. Null if caller is facebook verify
     * @param action      FacebookAction
     */
    public void getFacebookUserGraph(final Context context, AccessToken accessToken, final String authToken, final FacebookAction action) {

        // Stored so getFacebookConnectJSON can include the token in the connect request body.
        this.mAccessToken = accessToken;

        // newMeRequest asks for the current user's own Graph object using the given token;
        // onCompleted below runs when the reply arrives.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject response, GraphResponse graphResponse) {

                        // A null graph response (the request failed) is told to the action's
                        // listener as a failed REST call is.
                        if (response != null) {

                            // Stored before dispatch so that the connect request body, built
                            // later, can read it.
                            facebookUserDetails = response;

                            switch (action) {
                                case FACEBOOK_VERIFY:
                                    try {
                                        // A reply without "id" throws here. The stack trace is
                                        // printed, and neither a REST call nor a listener call
                                        // follows.
                                        facebookVerifyRequest(context, facebookUserDetails.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case FACEBOOK_CONNECT:


                                    // The auth token goes into the URL, while the body comes from
                                    // getFacebookConnectJSON.
                                    facebookConnectRequest(context, authToken);

                                    break;
                            }


                        } else {
                            onFailedRestCall(null, action == FacebookAction.FACEBOOK_VERIFY
                                    ? FACEBOOK_VERIFY_REQUEST_ID : FACEBOOK_CONNECT_REQUEST_ID);
                        }
                    }
                });

        // Returns at once; everything after the fetch happens in onCompleted.
        request.executeAsync();

    }


    /**
     * Posts a body built from the Facebook user id to the base URL plus the verify path. The reply
     * comes back under FACEBOOK_VERIFY_REQUEST_ID.
     */
    private void facebookVerifyRequest(Context mContext, String userID) {
        JSONObject object = RESTRequestBodyFactory.getFacebookVerifyJSON(userID);
        restServiceFunction.callRestService(mContext,
                RestServiceFunction.HTTP_METHOD_POST,
                mContext.getString(R.string.wom_rest_base_url) + mContext.getString(R.string.rest_facebook_verify),
                object,
                FACEBOOK_VERIFY_REQUEST_ID);
    }

    /**
     * The auth token is appended straight after the connect path with no separator added, so the
     * path string must end where the token belongs.
     */
    private void facebookConnectRequest(Context mContext, String authToken) {
        restServiceFunction.callRestService(mContext,
                RestServiceFunction.HTTP_METHOD_POST,
                mContext.getString(R.string.wom_rest_base_url) + mContext.getString(R.string.rest_connect_with_facebook) + authToken,
                getFacebookConnectJSON(),
                FACEBOOK_CONNECT_REQUEST_ID);
    }

    /**
     * Copies each optional profile field only when it is present. Email, username and timezone go
     * into userProfileObj. Link, name, location, gender and locale go into snsAdditionalConfig,
     * which also takes userProfileObj and the access token. Needs facebookUserDetails and
     * mAccessToken to have been set by getFacebookUserGraph first.
     */
    public JSONObject getFacebookConnectJSON() {
        JSONObject mJsonObject = new JSONObject();
        JSONObject snsAdditionalConfig = new JSONObject();
        JSONObject userProfileObj = new JSONObject();

        try {
            if (facebookUserDetails.has("email")) {
                userProfileObj.put("email", facebookUserDetails.getString("email"));
            }
            if (facebookUserDetails.has("username")) {
                userProfileObj.put("username", facebookUserDetails.getString("username"));
            }
            if (facebookUserDetails.has("timezone")) {
                // getInt keeps only the integer part of a number, so a timezone of 5.5 is sent as
                // 5 and 8 is sent as 8.
                userProfileObj.put("timezone", facebookUserDetails.getInt("timezone"));
            }
            if (facebookUserDetails.has("link")) {
                snsAdditionalConfig.put("link", facebookUserDetails.getString("link"));
            }
            if (facebookUserDetails.has("name")) {
                snsAdditionalConfig.put("name", facebookUserDetails.getString("name"));
            }
            if (facebookUserDetails.has("location")) {
                snsAdditionalConfig.put("location", facebookUserDetails.getJSONObject("location"));
            }
            if (facebookUserDetails.has("gender")) {
                snsAdditionalConfig.put("gender", facebookUserDetails.getString("gender"));
            }
            if (facebookUserDetails.has("locale")) {
                snsAdditionalConfig.put("locale", facebookUserDetails.getString("locale"));
            }
            snsAdditionalConfig.put("userProfileObj", userProfileObj);
            snsAdditionalConfig.put("access_token", mAccessToken.getToken());


            mJsonObject.put("snsAdditionalConfig", snsAdditionalConfig);
            // Unlike the optional fields, "id" is required: without it this line throws and the
            // whole body becomes null.
            mJsonObject.put("snsUID", facebookUserDetails.getString("id"));
            mJsonObject.put("snsName", "facebook");
            mJsonObject.put("notify", false);

        } catch (JSONException e) {
            e.printStackTrace();
            // When this returns null, facebookConnectRequest still sends the POST, and
            // callRestService then attaches no body.
            mJsonObject = null;
        }

        return mJsonObject;

    }


    public static void loginWithReadPermission(Fragment fragment) {
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    public static void loginWithReadPermission(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Asks for publish_actions, the permission that isContainPublishActionsPermission checks for.
     */
    public static void loginWithPublishActionsPermission(Fragment fragment) {
        LoginManager.getInstance().logInWithPublishPermissions(fragment, Arrays.asList("publish_actions"));
    }

    @Override
    public void onSuccessRestCall(String response, int requestId) {
        JSONObject jsonObject = null;
        switch (requestId) {
            case FACEBOOK_VERIFY_REQUEST_ID:
                // A null reply is reported as a generic failure before any parsing happens.
                if (response == null) {
                    mOnFacebookVerifyRestServiceListener.onFacebookVerifyFailed(mContext.getString(R.string.error_common));
                } else {
                    try {
                        jsonObject = new JSONObject(response);

                        // The check runs on the raw text, so "errorMessage" anywhere in the reply,
                        // even inside a value, sends the server's message to the listener. The
                        // break then leaves the switch.
                        if (response.contains("errorMessage")) {
                            mOnFacebookVerifyRestServiceListener.onFacebookVerifyFailed(jsonObject.getString("errorMessage"));
                            break;
                        }

                        // A reply without "validAcct" throws and ends in the catch with the
                        // generic error. For example, {"validAcct":false} means no account exists,
                        // while a true value with "mobileNumber" present passes the whole object
                        // on as an existing user.
                        boolean validAcct = jsonObject.getBoolean("validAcct");
                        // A valid account without "mobileNumber" is a reply missing a field, as
                        // in the catch below.
                        if (validAcct) {

                            if (jsonObject.has("mobileNumber")) {
                                mOnFacebookVerifyRestServiceListener.onFacebookVerifyExistingUser(jsonObject);
                            } else {
                                mOnFacebookVerifyRestServiceListener.onFacebookVerifyFailed(mContext.getString(R.string.error_common));
                            }

                        } else {
                            mOnFacebookVerifyRestServiceListener.onFacebookVerifyNonExistingUser();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mOnFacebookVerifyRestServiceListener.onFacebookVerifyFailed(mContext.getString(R.string.error_common));
                    }
                }

                break;
            case FACEBOOK_CONNECT_REQUEST_ID:
                // In this branch the server's message is not passed on; the listener gets the
                // generic error string. Any other reply counts as success, and the body is not
                // parsed.
                if (response.contains("errorMessage")) {
                    mOnFacebookConnectRestServiceListener.onFacebookConnectFailed(mContext.getString(R.string.error_common));
                    break;
                }
                Logger.log(TAG, "facebook connect success");

                mOnFacebookConnectRestServiceListener.onFacebookConnectSuccess();
                break;
            // Replies with other request ids are ignored.
            default:
        }
    }

    @Override
    public void onFailedRestCall(String response, int requestId) {
        // The response text is ignored, and both request kinds report the generic error. A failed
        // graph fetch also arrives here, with a null response.
        switch (requestId) {
            case FACEBOOK_VERIFY_REQUEST_ID:
                mOnFacebookVerifyRestServiceListener.onFacebookVerifyFailed(mContext.getString(R.string.error_common));
                break;
            case FACEBOOK_CONNECT_REQUEST_ID:
                mOnFacebookConnectRestServiceListener.onFacebookConnectFailed(mContext.getString(R.string.error_common));
                break;
        }
    }

    /**
     * With no login, getCurrentAccessToken yields null, which holds no permission.
     */
    public static boolean isContainPublishActionsPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public interface OnFacebookVerifyRestServiceListener {
        void onFacebookVerifyNonExistingUser();

        void onFacebookVerifyExistingUser(JSONObject userJsonObject);

        void onFacebookVerifyFailed(String mMessage);
    }

    public OnFacebookVerifyRestServiceListener getOnFacebookVerifyRestServiceListener() {
        return mOnFacebookVerifyRestServiceListener;
    }

    public void setOnFacebookVerifyRestServiceListener(OnFacebookVerifyRestServiceListener mOnFacebookVerifyRestServiceListener) {
        this.mOnFacebookVerifyRestServiceListener = mOnFacebookVerifyRestServiceListener;
    }

    public interface OnFacebookConnectRestServiceListener {
        void onFacebookConnectSuccess();

        void onFacebookConnectFailed(String message);
    }

    public OnFacebookConnectRestServiceListener getOnFacebookConnectRestServiceListener() {
        return mOnFacebookConnectRestServiceListener;
    }

    public void setOnFacebookConnectRestServiceListener(OnFacebookConnectRestServiceListener onFacebookConnectRestServiceListener) {
        this.mOnFacebookConnectRestServiceListener = onFacebookConnectRestServiceListener;
    }

    /**
     * Picks which backend call follows the graph fetch and which request id a failed fetch is
     * reported under.
     */
    public enum FacebookAction {
        FACEBOOK_VERIFY, FACEBOOK_CONNECT
    }
}
