/*
 * Shows a thank-you screen with a user count and city, fetches a referral URL from the REST
 * service when the view is created, and lets the user share it to Facebook, Twitter or SMS.
 * onCreate builds the Facebook share dialog around a CallbackManager, and onActivityResult must
 * forward results to that manager for the share callbacks to fire. onSuccessRestCall stores the
 * referral URL that each share button in onClick uses; an error response or unparsable body
 * returns to the previous screen. Until that response arrives shareUrl is null.
 */
package com.fennelia.client.andrioid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.LayoutHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SaferStreetThanksFragment extends BaseFragment implements View.OnClickListener, RestServiceCallback {

    private static final String TAG = "SaferStreetThanksFragment";
    /**
     * Request id passed to callRestService and matched in onSuccessRestCall; it is not an HTTP
     * method code.
     */
    public static final int GET_URL_REFERRAL = 0;
    private TextView textContent;
    private WOMApplication app;
    private MainActivity mainActivity;
    private RestServiceFunction restServiceFunction = new RestServiceFunction();
    /**
     * Set only by a successful referral response; every share path builds its link or message from
     * it.
     */
    private String shareUrl;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before registerCallback so the share dialog can report through it.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Logger.log("TAG", "share to Facebook Success!");
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("TAG", "share to Facebook cancelled!");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Share errors are sent to Crashlytics as well as logged; success and
                        // cancel are only logged.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        Logger.log("TAG", "facebook " + String.format("Error: %s", e.getMessage()));
                    }

                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "oncreateview");
        // App and activity are cached here, before anything in this method uses them.
        app = (WOMApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        restServiceFunction.setCallback(this);
        app.setScreen(ScreenEnum.SAFER_STREETS_THANKS);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_share_and_safer_street_thanks, null);
        LinearLayout shareToolBox = (LinearLayout) layout.findViewById(R.id.share_tool_box);
        ImageView imageHeader = (ImageView) layout.findViewById(R.id.share_image_header);
        TextView textHeader = (TextView) layout.findViewById(R.id.share_text_header);
        textContent = (TextView) layout.findViewById(R.id.share_text_content);
        ImageView buttonFacebook = (ImageView) layout.findViewById(R.id.button_share_facebook);
        ImageView buttonTwitter = (ImageView) layout.findViewById(R.id.button_share_twitter);
        ImageView buttonMessage = (ImageView) layout.findViewById(R.id.button_share_message);

        //change layout of textHeader
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) textHeader.getLayoutParams();
        // Top and bottom margins of 90 dp and 55 dp are converted to pixels by LayoutHelper before
        // being applied.
        params.setMargins(0, LayoutHelper.convertDPtoPX(mainActivity, 90), 0, LayoutHelper.convertDPtoPX(mainActivity, 55));
        textHeader.setLayoutParams(params);
        //now only use header and content
        imageHeader.setVisibility(View.GONE);
        textHeader.setText(getString(R.string.safer_street_thanks_header));
        textContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // INVISIBLE keeps the share box's space in the layout, unlike the GONE used for the header
        // image.
        shareToolBox.setVisibility(View.INVISIBLE);

        buttonFacebook.setOnClickListener(this);
        buttonTwitter.setOnClickListener(this);
        buttonMessage.setOnClickListener(this);

        textHeader.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Bold.otf"));
        textContent.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));

        // The string takes two format arguments, the user count from MainActivity and the city of
        // the app's current place, so getPlace() must return a place here.
        textContent.setText(getString(R.string.safer_street_thanks_content,
                mainActivity.getSaferStreetsUserCount(),
                app.getPlace().city));

        // The progress dialog is hidden by either REST callback.
        showProgressDialog();
        // The request id GET_URL_REFERRAL (0) sends the response to the only case handled in
        // onSuccessRestCall; the method code HTTP_METHOD_GET is a separate argument.
        restServiceFunction.callRestService(mainActivity.getApplicationContext(),
                RestServiceFunction.HTTP_METHOD_GET,
                getString(R.string.wom_rest_base_url) + getString(R.string.rest_referral) + app.getAuthToken(),
                null,
                GET_URL_REFERRAL);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_share_facebook) {
            // The Facebook dialog is used only when it can show link content; otherwise a toast
            // reports it as unavailable.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.share_facebook_prefix))
                        .setContentDescription(getString(R.string.safer_street_facebook_prefix))
                        .setContentUrl(Uri.parse(shareUrl))
                        .build();
                shareDialog.show(content);
            } else {
                Toast.makeText(mainActivity, getString(R.string.event_share_facebook_not_installed), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.button_share_twitter) {
            // Builds a Twitter web intent with the prefix as text and the referral URL as the url
            // parameter, opened by whatever app handles ACTION_VIEW.
            String tweetUrl = "https://twitter.com/intent/tweet?text=" + getString(R.string.safer_street_twitter_prefix) + "&url=" + shareUrl;
            Uri uri = Uri.parse(tweetUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getId() == R.id.button_share_message) {
            // smsto: with no number opens a messaging app without a recipient, with the body
            // prefilled through the "sms_body" extra.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:"));
            sendIntent.putExtra("sms_body", getString(R.string.safer_street_message_prefix, shareUrl));
            startActivity(sendIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook share dialog returns its result through this activity result; without
        // forwarding, none of the registered callbacks run.
        Logger.log(TAG, "share fragment Result ->" + requestCode + ", " + resultCode);
        //send result of activity to share to facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessRestCall(String result, int requestId) {
        // An error body shows its message and leaves the screen; a body without "referralURL"
        // throws JSONException and also leaves after a generic toast.
        hideProgressDialog();
        switch (requestId) {
            case GET_URL_REFERRAL:
                if (result == null) {
                    Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (result.contains("errorMessage")) {
                            Toast.makeText(mainActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                            mainActivity.onBackPressed();
                        } else {
                            shareUrl = jsonObject
                                    .getString("referralURL");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                        mainActivity.onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onFailedRestCall(String result, int requestId) {
        // A failed request shows a toast but stays on this screen, so shareUrl stays null.
        hideProgressDialog();
        Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
    }

}
