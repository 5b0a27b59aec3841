package com.fennelia.client.andrioid;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.StringHelper;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * @description Sign up with name, e-mail and password; the new user is handed to the host.
 */
public class SignUpFragment extends Fragment {

    private EditText mNameEditText, mEmailEditText, mPasswordEditText;

    private Activity mActivity;
    private WOMApplication mApp;
    private OnSignUpFragmentInteractionListener mListener;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mApp = (WOMApplication) activity.getApplication();
        // The host must implement OnSignUpFragmentInteractionListener and be a
        // BaseFragmentActivity, or the casts here and in the click handler throw
        // ClassCastException.
        mListener = (OnSignUpFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the platform action bar, which the host must have. The title goes on its custom
        // view.
        mActivity.getActionBar().show();
        ((BaseFragmentActivity) mActivity).changeTitle(getString(R.string.sign_up_title));
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        mNameEditText = (EditText) view.findViewById(R.id.sign_up_name);
        mEmailEditText = (EditText) view.findViewById(R.id.sign_up_email);
        mPasswordEditText = (EditText) view.findViewById(R.id.sign_up_password);

        final Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        signUpButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed before checking and sending, so the password "
                // abc12 " counts as 5 characters and is refused.
                String name = mNameEditText.getText().toString().trim();
                String email = mEmailEditText.getText().toString().trim();
                String password = mPasswordEditText.getText().toString().trim();
                BaseFragmentActivity activity = (BaseFragmentActivity) mActivity;
                // Checks run in this order and only the first failure is shown. The password needs
                // at least 6 characters after trimming.
                if (name.isEmpty()) {
                    activity.showMessage(getString(R.string.dialog_missing_signup_name));
                } else if (!StringHelper.isEmailValid(email)) {
                    activity.showMessage(getString(R.string.dialog_missing_contact_email));
                } else if (password.length() < 6) {
                    activity.showMessage(getString(R.string.dialog_missing_signup_password));
                } else {
                    callSignUpApi(email, password, name);
                }
            }
        });

        return view;
    }

    private void callSignUpApi(String email, String password, String name) {
        Location location = null;
        try {
            // getLastKnownLocation may throw IllegalStateException. The request then goes out with
            // a null location.
            location = mApp.getLastKnownLocation();
        } catch (IllegalStateException e) {
            // proceed without location object
        }

        Map<String, Object> signUpRequestBody = RESTRequestBodyFactory.getSignUpRequestBody(email, password, name, location);
        Call<UserResponse> signUpCall = mApp.getRetrofitService().postSignUp(signUpRequestBody);
        final BaseFragmentActivity activity = (BaseFragmentActivity) mActivity;
        // Shown after the call is built and before it is queued. Every callback path hides it.
        activity.showProgressDialog(getString(R.string.progress_dialog_send_data_to_server));
        signUpCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Response<UserResponse> response) {
                activity.hideProgressDialog();
                // An error response shows the server's errorMessage. If the body cannot be read or
                // parsed, only the stack trace is printed and the form stays open.
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        activity.showMessage(jsonObject.getString("errorMessage"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only a successful response reaches the host.
                    mListener.processSignUpResult(response.body());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                activity.hideProgressDialog();
                activity.showMessage(getString(R.string.error_common));
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Implemented by the activity that hosts the sign-up form.
     */
    public interface OnSignUpFragmentInteractionListener {
        void processSignUpResult(UserResponse userResponse);
    }
}
