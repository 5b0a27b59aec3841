/*
 * Lets a user who already has an account sign in by mobile number or by email plus password, and
 * then link that account to Facebook. newInstance stores the identifier type in the arguments.
 * onCreate reads it back, defaulting to mobile, along with the user's country, and onCreateView
 * shows only the matching input panel and wires the buttons. A valid connect tap calls
 * callLogInApi, whose success handler passes the login response to callIntegrateWithSns; that call
 * sends the current Facebook token with the returned auth token and, if accepted, opens the main
 * screen. The chosen country, held in mSelectedCountry, is shared by the picker dialog, the code
 * label and phone number parsing.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.LogInResponse;
import com.fennelia.client.andrioid.model.UserSnsConfig;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.StringHelper;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class ConnectExistingAccountToFacebookFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the identifier type and onCreate reads it back.
	 */
	private static final String USER_ID_TYPE = "USER_ID_TYPE";
	/**
	 * Identifier type value that selects the phone number panel; any other non-null value, such as
	 * "EMAIL", selects the email panel.
	 */
	private static final String MOBILE_USER_ID = "MOBILE";
	private String mUserIdType;
	private Activity mActivity;
	private WOMApplication mApp;
	private TextView mPhoneCodeTextView;
	private Country mSelectedCountry;
	private EditText mPhoneNumberEditText;
    private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private static final String TAG = "connectExistingAccountToFacebookFragment";

    /**
     * Builds the fragment with the identifier type in its arguments, so onCreate can read it even
     * when the system recreates the fragment; passing null makes onCreate fall back to mobile
     * login.
     */
    public static ConnectExistingAccountToFacebookFragment newInstance(String userIdType) {
    	ConnectExistingAccountToFacebookFragment fragment = new ConnectExistingAccountToFacebookFragment();
        Bundle args = new Bundle();
        args.putString(USER_ID_TYPE, userIdType);
        fragment.setArguments(args);
        return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mActivity = getActivity();
        mApp = ((WOMApplication) mActivity.getApplication());
        // Reads the type stored by newInstance; a null value is replaced by MOBILE so
        // shouldLogInUsingPhoneNumber never compares against null.
        mUserIdType = getArguments().getString(USER_ID_TYPE);
        if (mUserIdType == null) {
        	mUserIdType = MOBILE_USER_ID;
        }
        // Starts from the application's user country, which may be null; in that case onCreateView
        // shows only a "+" and the connect button asks for a country code.
        mSelectedCountry = mApp.getUserCountry();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The host activity is cast to BaseFragmentActivity for the title here and to
    	// LandingScreenActivity in the click handlers, so it has to be both.
    	mActivity.getActionBar().show();
    	
    	((BaseFragmentActivity) mActivity).changeTitle(getString(R.string.connect_with_facebook));
    	
    	View view = inflater.inflate(R.layout.fragment_connect_existing_account_to_facebook, container, false);
    
    	// Assign headers
    	TextView headerTextView1 = (TextView) view.findViewById(R.id.connect_existing_account_to_facebook_header_1);
    	headerTextView1.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
    	TextView headerTextView2 = (TextView) view.findViewById(R.id.connect_existing_account_to_facebook_header_2);
    	headerTextView2.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
    	
    	// Assign phone number entry panel
    	RelativeLayout connectExistingAccountToFacebookLayoutPhoneNumber = (RelativeLayout) view.findViewById(R.id.connect_existing_account_to_facebook_layout_phone_number);
    	mPhoneNumberEditText = (EditText) view.findViewById(R.id.connect_existing_account_to_facebook_phone_number);
    	mPhoneNumberEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        
    	// Assign email entry panel
    	mEmailEditText = (EditText) view.findViewById(R.id.connect_existing_account_to_facebook_email);
    	mEmailEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
    	
    	// Only one identifier field is visible at a time; the hidden one uses GONE so it takes no
    	// space, and focus goes to the visible field.
    	if (shouldLogInUsingPhoneNumber()) {

            // Show phone number
            connectExistingAccountToFacebookLayoutPhoneNumber.setVisibility(View.VISIBLE);
            mEmailEditText.setVisibility(View.GONE);
            mPhoneNumberEditText.requestFocus();
        } else {
            // Show email
            connectExistingAccountToFacebookLayoutPhoneNumber.setVisibility(View.GONE);
            mEmailEditText.setVisibility(View.VISIBLE);
            mEmailEditText.requestFocus();
        }
      
    	// Assign current country phone code
    	mPhoneCodeTextView = (TextView) view.findViewById(R.id.connect_existing_account_to_facebook_phone_code);
        mPhoneCodeTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        
        // Stays empty when no country is known, so the label reads just "+".
        String phoneCode = "";
        if (mSelectedCountry != null) {
        	phoneCode = mSelectedCountry.getPhoneCode();
        }
        
        setCountryCodeText(phoneCode);
        // Tapping the code label opens the country picker, which updates both the label and the
        // country used for parsing.
        mPhoneCodeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCountryDialog();
			}
		});
        
        // Assign password entry panel
        mPasswordEditText = (EditText) view.findViewById(R.id.connect_existing_account_to_facebook_password);
        mPasswordEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        
        TextView forgotPasswordTextView = (TextView) view.findViewById(R.id.connect_existing_account_to_facebook_forgot_password);
        forgotPasswordTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        // Swaps this screen for the forgot password screen, tagged with the FORGOT_PASSWORD name.
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LandingScreenActivity) mActivity).replaceFragment(ForgotPasswordFragment.newInstance(), ScreenEnum.FORGOT_PASSWORD.name());
            }
        });
        
        // Assign login button
        Button connectAccountButton = (Button) view.findViewById(R.id.connect_existing_account_to_facebook_connect_account_button);
        connectAccountButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        // Validates the visible identifier and then the password, shows the first failed check as
        // a message, and calls the login API only when every check passes.
        connectAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				// The label holds "+" plus the code, so a length of one or less means no country
				// code; for example, a null country gives "+", length 1, and the user is asked to
				// pick one.
				if (shouldLogInUsingPhoneNumber()) {
					// Check if country code is already selected
		    		if (mPhoneCodeTextView.getText().length() <= 1) {
		    			((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_country_code));
		    		} else {
		    			try {
		    				// Parses the trimmed input with the selected country as the default
		    				// region, so a number typed without "+" is read as local to that
		    				// country; unparseable input throws NumberParseException, which is
		    				// handled below with the same message as an invalid number.
		    				Phonenumber.PhoneNumber parsedPhoneNumber = phoneUtil.parse(mPhoneNumberEditText.getText().toString().trim(), mSelectedCountry.getCountryCode());
		    				// The password is trimmed before both the length check and sending;
		    				// for example, "abc12 " becomes "abc12", length 5, and is rejected.
		    				String passwordString = mPasswordEditText.getText().toString().trim();
		    				
			            	// Check if phone number is valid.
			    			if (!phoneUtil.isValidNumber(parsedPhoneNumber)) {
			    				((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_login_update_mobile_number));	
			    				
			    			// Check if password length is less than 6
			    			} else if (passwordString.length() < 6) {
			    				((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_signup_password));
			    			
			    			// Call log in API
			    			} else {
			    				// Only the national significant number is sent, as digits without
			    				// the country prefix. It is a long, so a typed trunk zero is
			    				// dropped. For example, "012 345 6789" becomes "123456789". The
			    				// country is sent separately: the selected one, or the one of
			    				// another country's typed "+" prefix.
			    				callLogInApi(null, WOMApplication.getRegionCode(parsedPhoneNumber, mSelectedCountry.getCountryCode()), String.valueOf(parsedPhoneNumber.getNationalNumber()), passwordString);
			    			}
		    			// Invalid phone number
		    			} catch (NumberParseException e) {
		    				e.printStackTrace();
		    				((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_login_update_mobile_number));		    					
		    			}
		    		}
				} else {
					// Email mode sends only the email and password; the mobile country and number
					// go into the request as null.
					String emailString = mEmailEditText.getText().toString().trim();
					String passwordString = mPasswordEditText.getText().toString().trim();
					
					// Check if email is valid
					if (!StringHelper.isEmailValid(emailString)) {
						((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_contact_email));
					// Check if password length is less than 6
					} else if (passwordString.length() < 6) {
						((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_signup_password));
					// Call log in API
					} else {
						callLogInApi(emailString, null, null, passwordString);
					}
				}
			}
		});

        // Assign button to go to sign up fragment
        TextView createNewAccount = (TextView) view.findViewById(R.id.connect_existing_account_to_facebook_create_new_account_button);
        createNewAccount.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        // Leads to the sign up screen for users without an account.
        createNewAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LandingScreenActivity) mActivity).replaceFragment(SignUpFragment.newInstance(), ScreenEnum.SIGN_UP.name());
			}
		});
        
		return view;
    }
    
	private boolean shouldLogInUsingPhoneNumber() {
		// mUserIdType is non-null after onCreate, so any value other than MOBILE means email
		// login.
		return mUserIdType.equals(MOBILE_USER_ID);
	}
	
	private void setCountryCodeText(String countryCode) {
		// Always prefixes "+", so "44" shows as "+44"; the connect button's length check relies on
		// this prefix.
		mPhoneCodeTextView.setText("+" + countryCode);
	}
	
	private void showCountryDialog() {
		// The picker instance comes from the application, and the listener is attached after show.
		final CountryPicker picker = mApp.getCountryPicker();
		picker.show(getFragmentManager(), "COUNTRY_PICKER");
		
		picker.setListener(new CountryPickerListener() {
			
			@Override
			public void onSelectCountry(Country selectedCountry) {
				// Dismisses the picker, then stores the chosen country so the next parse uses it
				// as the default region.
				picker.dismiss();
				mSelectedCountry = selectedCountry;
				setCountryCodeText(mSelectedCountry.getPhoneCode());						
			}
		});
	}
	
	/**
	 * Both callers fill one identifier: either emailAddr or the mobileCountry and mobileNumber
	 * pair, with the other passed as null. The progress dialog shown here is hidden on an error
	 * response or a failure; on success it stays up while callIntegrateWithSns shows its own
	 * dialog and hides it at the end.
	 */
	private void callLogInApi(String emailAddr, String mobileCountry, String mobileNumber, String password) {
		Map<String, Object> logInRequestBody = RESTRequestBodyFactory.getLoginRequestBody(emailAddr, mobileCountry, mobileNumber, password);

        Call<LogInResponse> loginCall = mApp.getRetrofitService().postLogIn(logInRequestBody);
        ((LandingScreenActivity) mActivity).showProgressDialog(getString(R.string.progress_dialog_send_data_to_server));
        loginCall.enqueue(new Callback<LogInResponse>() {

            @Override
            public void onResponse(Response<LogInResponse> response) {
                // A non-null error body means the server answered with a non-success status. Its
                // JSON is expected to carry an "errorMessage" field to show the user. If the body
                // cannot be read or parsed, the common error is shown; the dialog is hidden.
                if (response.errorBody() != null) {
                    // Error upon login
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        ((LandingScreenActivity) mActivity).showMessage(jsonObject.getString("errorMessage"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                    }
                    ((LandingScreenActivity) mActivity).hideProgressDialog();
                } else {
                    // Login is successful, get response
                	LogInResponse logInResponse = response.body();
                    
                	// Connect with facebook
                	callIntegrateWithSns(logInResponse);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Send error message
                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                t.printStackTrace();
                // Network or conversion failures are logged to Crashlytics as well as printed,
                // unlike server error responses.
                Crashlytics.logException(t);
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }
        });
	}
	
	private void callIntegrateWithSns(final LogInResponse logInResponse) {
		// Uses the token of the Facebook session already current in the SDK, so a Facebook login
		// has to have completed before this call; the second argument of the body is null.
		Map<String, Object> connectWithSnsRequestBody = RESTRequestBodyFactory.getSnsRequestBody(AccessToken.getCurrentAccessToken().getToken(), null);

        // Authorizes with the token from the fresh login as a Bearer header and names facebook as
        // the network to link.
        Call<UserSnsConfig> integrateWithSnsCall = mApp.getRetrofitService().postIntegrateWithSns("Bearer " + logInResponse.getAuthToken(), "facebook", connectWithSnsRequestBody);
        ((LandingScreenActivity) mActivity).showProgressDialog(getString(R.string.progress_dialog_logging_in));
        integrateWithSnsCall.enqueue(new Callback<UserSnsConfig>() {

            @Override
            public void onResponse(Response<UserSnsConfig> response) {
                // Reads the server's error message the same way as the login call; the dialog is
                // hidden after either branch.
                if (response.errorBody() != null) {
                    // Error upon connecting with facebook
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        ((LandingScreenActivity) mActivity).showMessage(jsonObject.getString("errorMessage"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                    }
                } else {
                    // Connecting is successful, go to main screen
                    ((LandingScreenActivity) mActivity).goToMainActivity(logInResponse.getAuthToken(), logInResponse.getUserid());
                }
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }

            @Override
            public void onFailure(Throwable t) {
                // Send error message
                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                t.printStackTrace();
                Crashlytics.logException(t);
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }
        });
	}
	
    private enum UserIdType {
        EMAIL, MOBILE
    }
}
