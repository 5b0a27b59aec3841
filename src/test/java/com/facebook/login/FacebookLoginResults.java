package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collections;
import java.util.HashSet;

/**
 * What Facebook's log-in activity hands back to the app (its sign-in can't run here): the request code
 * and result intent of a successful log-in with the given access token.
 */
public final class FacebookLoginResults {
    public static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    public static final int RESULT_OK = Activity.RESULT_OK;

    public static Intent tokenResult(String accessToken) {
        String appId = FacebookSdk.getApplicationId();
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<String>(Collections.singleton("email")), DefaultAudience.FRIENDS, appId, "auth");
        AccessToken token = new AccessToken(accessToken, appId, "fb-" + accessToken, null, null, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
