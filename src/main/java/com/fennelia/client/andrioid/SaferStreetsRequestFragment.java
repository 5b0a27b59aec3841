/*
 * Lets the signed-in user ask for safer-streets support for the place held in the application. A
 * button tap builds a JSON body from the auth token, user id and place, and posts it through
 * `RestServiceFunction` under request code 0. The outcome comes back through the
 * `RestServiceCallback` methods, which hide the progress dialog and then either open the thanks
 * screen or show an error toast. `onCreateView` must run before any tap, because it sets `app`,
 * `mainActivity` and the callback that the other methods use.
 */
package com.fennelia.client.andrioid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SaferStreetsRequestFragment extends BaseFragment implements View.OnClickListener, RestServiceCallback {
    /**
     * Tags the POST so `onSuccessRestCall` can tell its reply apart; it is the only code this
     * fragment sends or handles.
     */
    private final int SAFER_STREETS_SUPPORT_REQUEST = 0;
    private static final String TAG = "SSRequestFragment";

	TextView headerSaferStreetsRequest, contentSaferStreetsRequest;
	Button buttonSaferStreetsRequest;
	private WOMApplication app;
	private MainActivity mainActivity;
	private RestServiceFunction restServiceFunction = new RestServiceFunction();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "oncreateview");
		app = ((WOMApplication) getActivity().getApplication());
		mainActivity = (MainActivity) getActivity();
        // Registers this fragment as the receiver of REST results; without it the success and
        // failure methods below would not be reached for this request.
        restServiceFunction.setCallback(this);
        app.setScreen(ScreenEnum.SAFER_STREETS_REQUEST);
        LinearLayout viewLayout = (LinearLayout) inflater.inflate(R.layout.fragment_safer_streets_request, null);
		headerSaferStreetsRequest = (TextView)viewLayout.findViewById(R.id.safer_streets_request_header);
		contentSaferStreetsRequest = (TextView)viewLayout.findViewById(R.id.safer_streets_request_content);
		buttonSaferStreetsRequest	= (Button)viewLayout.findViewById(R.id.safer_streets_request_button);
		buttonSaferStreetsRequest.setOnClickListener(this);
		//setting typefaces for the header, content and button
		contentSaferStreetsRequest.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		buttonSaferStreetsRequest.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Semibold.otf"));
		headerSaferStreetsRequest.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Bold.otf"));
		return viewLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safer_streets_request_button:
            // With no place there is nothing to send, so an alert is shown instead; the progress
            // dialog is only opened on the path that actually sends the request.
            if (app.getPlace() != null) {
                showProgressDialog();
                JSONObject saferStreetRequest = RESTRequestBodyFactory.getSaferStreetsSupportRequestJSON(app.getAuthToken(), app.getSignedInUserId(), app.getPlace());
                callRestServiceFunction(saferStreetRequest);
            } else {
                showAlertDialog(getString(R.string.dialog_oops), getString(R.string.dialog_place_not_found));
            }
			break;
		default:
			break;
		}
	}

    public void callRestServiceFunction(JSONObject saferStreetRequest) {
        // The URL is the base URL resource followed directly by the path resource, so any
        // separator must be inside one of those strings.
        restServiceFunction.callRestService(mainActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST, getString(R.string.safer_streets_rest_base_url)
                + getString(R.string.rest_safer_streets_request_to_support_my_city), saferStreetRequest, SAFER_STREETS_SUPPORT_REQUEST);
    }

    @Override
    public void onSuccessRestCall(String jsonResponse, int requestCode) {
        // Hidden first so the dialog closes on every outcome, including a null body or a parse
        // failure.
        hideProgressDialog();

        switch (requestCode) {
            case SAFER_STREETS_SUPPORT_REQUEST:
                if (jsonResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // The test is on the raw text, so any reply containing that key name is
                        // treated as an error; the error is only logged, and the user stays on
                        // this screen.
                        if (jsonResponse.contains("errorMessage")) {
                            Logger.error(TAG, jsonObject.getString("errorMessage"));
                        } else {
                            // A reply can arrive after the fragment is detached, and `getString`
                            // plus the fragment swap need it to still be attached.
                            if (isAdded() && mainActivity != null) {
                                mainActivity.replaceFragment(new SaferStreetThanksFragment(), ScreenEnum.SAFER_STREETS_THANKS, ScreenEnum.SAFER_STREETS_REQUEST, getString(R.string._2_menu_safer_streets));
                                mainActivity.setHasUserRequestedSaferStreets(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, R.string.error_common, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null reply gets the same generic toast as a parse failure.
                    Toast.makeText(mainActivity, R.string.error_common, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onFailedRestCall(String errorMsg, int requestCode) {
        hideProgressDialog();
        // The server message and request code are ignored here; every failure shows the same
        // generic toast.
        Toast.makeText(mainActivity, R.string.error_common, Toast.LENGTH_LONG).show();
    }
}
