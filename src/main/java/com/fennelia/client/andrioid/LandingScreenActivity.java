/*
 * Hosts the pre-login screens in android.R.id.content, starting with the landing pager, and drives
 * Facebook sign-in through the Facebook SDK. A Facebook click from the pager starts the login, and
 * the SDK's result comes back through onActivityResult to the registered callback. That callback
 * posts the Facebook token to the server's connect-with-SNS endpoint, and the returned status
 * decides the path. REGISTERED goes straight to MainActivity, ACCOUNT_CREATED first posts user
 * details and then finishes sign-up, and ALLEGEDLY_REGISTERED shows the screen for connecting an
 * existing account. Both paths into MainActivity store the auth token and user ID in the user
 * preferences and then finish this activity.
 */
package com.fennelia.client.andrioid;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ConnectWithSnsResponse;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.util.CustomActionBarHelper;
import com.fennelia.client.andrioid.util.FacebookLoginManager;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.segment.analytics.Analytics;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * @description Activity welcoming first-time users.
 */
public class LandingScreenActivity extends BaseFragmentActivity
        implements SignUpFragment.OnSignUpFragmentInteractionListener
        , LandingPagerFragment.OnLandingPagerFragmentInteractionListener
{
    private static final String TAG = "LandingScreenActivity";

    /**
     * The application object, used here for preferences, the Retrofit service, the last known
     * location and the Facebook token preference.
     */
    private WOMApplication mApp;
    /**
     * Created in onCreate and handed every activity result, so the login callback can fire.
     */
    private CallbackManager facebookCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);

        mApp = (WOMApplication) getApplication();

        CustomActionBarHelper.setupCustomActionBar(LandingScreenActivity.this);



        facebookCallbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager before any login can start. Its
        // results arrive only through onActivityResult below.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallbackImpl());

        // Not added to the back stack, so pressing back on the pager leaves the activity instead
        // of showing an empty container. A re-created activity keeps its restored screens.
        if (savedInstanceState == null) {
            replaceFragmentWithoutAddingToBackStack(LandingPagerFragment.newInstance(), ScreenEnum.LANDING_PAGER.name());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, FacebookCallbackImpl would never be called after the login
        // screen returns.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);


        Logger.log(TAG, "onActivityResult");

    }

    /**
     * replace the current fragment with the given fragment and add it to the back stack.
     */
    public void replaceFragment(Fragment fragment, final String fragmentTag) {
        // The tag is also used as the back stack entry name, so each entry carries the same
        // ScreenEnum name as its fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }

    /**
     * Used only for the initial pager, which therefore has no back stack entry to return to.
     */
    private void replaceFragmentWithoutAddingToBackStack(Fragment fragment, final String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragmentTag)
                .commit();
    }

    @Override
    public void onConnectToFacebookClicked() {
        // Starts the SDK login from this activity; the outcome comes back through
        // onActivityResult.
        FacebookLoginManager.loginWithReadPermission(LandingScreenActivity.this);
    }



    /**
     * called when a user connects with Facebook and is already registered.
     */
    public void goToMainActivity(String authToken, String userID) {
        // Credentials are saved before MainActivity starts. Calling finish removes this activity,
        // so back from MainActivity does not return to the landing screens.
        persistAuthTokenAndUserId(authToken, userID);

        Intent mainActivityIntent = new Intent(LandingScreenActivity.this, MainActivity.class);
        startActivity(mainActivityIntent);

        finish();
    }

    /**
     * start MainActivity after a user signs up
     */
    public void processSignUpResult(UserResponse userResponse) {
        final String userId = userResponse.getUserid();

        // Uses the same preference keys as the Facebook path.
        persistAuthTokenAndUserId(userResponse.getAuthToken(), userId);

        // associate all tracking actions before this line to this UserID
        Analytics.with(this).alias(userId);

        // The application also receives the full response.
        mApp.processLoginResult(userResponse);


        final Intent mainActivityIntent = new Intent(LandingScreenActivity.this, MainActivity.class);
        // The signUp extra marks a fresh registration for MainActivity.
        mainActivityIntent.putExtra("signUp", true);
        startActivity(mainActivityIntent);

        finish();
    }

    private void persistAuthTokenAndUserId(String authToken, String userId) {
        // Each value gets its own editor. apply writes asynchronously: the values are visible in
        // memory at once but may reach disk later.
        mApp.getUserPrefs().edit().putString("AUTH_TOKEN", authToken).apply();
        mApp.getUserPrefs().edit().putString("USER_ID", userId).apply();
    }


    /**
     * Receives the Facebook SDK login result; the server exchange and its follow-up request both
     * run on Retrofit callbacks.
     */
    private class FacebookCallbackImpl implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Logger.log(TAG, "Login");
            // The token of the session just granted; it is stored in preferences and used to build
            // the connect request body.
            String facebookAccessToken = AccessToken.getCurrentAccessToken().getToken();
            Map<String, Object> connectWithSnsRequestBody = RESTRequestBodyFactory.getSnsRequestBody(facebookAccessToken, null);


            mApp.setFacebookAccessTokenPreferences(facebookAccessToken);

            // The path argument names the network as facebook.
            Call<ConnectWithSnsResponse> connectWithSnsCall = mApp.getRetrofitService().postConnectWithSns("facebook", connectWithSnsRequestBody);
            // Shown before enqueue and hidden as the first step of either response callback.
            showProgressDialog(getString(R.string.progress_dialog_logging_in));
            connectWithSnsCall.enqueue(new Callback<ConnectWithSnsResponse>() {
                @Override
                public void onResponse(Response<ConnectWithSnsResponse> response) {
                    hideProgressDialog();

                    // A non-null error body carries the server's error reply, and its JSON
                    // errorMessage is shown to the user. If the body is not JSON or lacks that
                    // key, the error is only printed and the user sees no message.
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showMessage(jsonObject.getString("errorMessage"));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ConnectWithSnsResponse connectWithSnsResponse = response.body();


                        // A status other than the three handled cases leaves the user on the
                        // current screen with nothing shown.
                        switch (connectWithSnsResponse.getStatus()) {
                            case REGISTERED:
                                // A user with this Facebook account already exists.

                                goToMainActivity(connectWithSnsResponse.getAuthToken(), connectWithSnsResponse.getUserid());
                                break;
                            case ACCOUNT_CREATED:
                                // A new account still needs its user details posted before sign-up
                                // completes.
                                fetchUserDetailsAndContinueTheSignUpProcess(connectWithSnsResponse.getAuthToken());
                                break;
                            case ALLEGEDLY_REGISTERED:
                                // Added to the back stack, so back returns to the pager; the ID
                                // type from the reply is passed to the new screen.
                                replaceFragment(ConnectExistingAccountToFacebookFragment.newInstance(connectWithSnsResponse.getUserIdType()), ScreenEnum.CONNECT_EXISTING_ACCOUNT_TO_FACEBOOK.name());
                                break;

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Network or conversion failure: a generic message is shown and the exception
                    // is reported to Crashlytics.
                    showMessage(getString(R.string.error_common));
                    t.printStackTrace();
                    Crashlytics.logException(t);

                    hideProgressDialog();
                }
            });
        }

        /**
         * Posts the user details, sending the new auth token as a Bearer token. A successful reply
         * completes sign-up through processSignUpResult.
         */
        private void fetchUserDetailsAndContinueTheSignUpProcess(String authToken) {
            Location location = null;

            // Location is optional: if the application throws IllegalStateException, the request
            // is built with a null location.
            try {
                location = mApp.getLastKnownLocation();
            } catch (IllegalStateException e) {
                // proceed without location object
            }

            Map<String, Object> userRequestBody = RESTRequestBodyFactory.getUserDetailsRequestBody(location);
            Call<UserResponse> userCall = mApp.getRetrofitService().postUser("Bearer " + authToken, userRequestBody);
            showProgressDialog(getString(R.string.progress_dialog_fetching_user_details));
            userCall.enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(Response<UserResponse> response) {

                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showMessage(jsonObject.getString("errorMessage"));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        UserResponse userResponse = response.body();
                        processSignUpResult(userResponse);
                    }

                    // Hidden only after the reply is handled, which on success is after
                    // processSignUpResult has already called finish.
                    hideProgressDialog();
                }

                @Override
                public void onFailure(Throwable t) {
                    showMessage(getString(R.string.error_common));
                    Crashlytics.log("failed to continue user sign up after ACCOUNT_CREATED.");
                    t.printStackTrace();
                    Crashlytics.logException(t);

                    hideProgressDialog();
                }
            });
        }

        @Override
        public void onCancel() {
            // There is no retry; the user stays on the current screen and can tap the Facebook
            // button again.
            Toast.makeText(getApplicationContext(), "Login cancelled", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException exception) {
            // On an authorization failure, the SDK's login state is cleared with logOut so the
            // next attempt starts without a session.
            if (exception instanceof FacebookAuthorizationException) {
                LoginManager.getInstance().logOut();
                Logger.log(TAG, "logout");
            }

            Crashlytics.logException(exception);
            exception.printStackTrace();
            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
