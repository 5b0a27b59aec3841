/*
 * Drives the log-in screen, where the user picks a phone-number or email mode with two tab
 * buttons, fills in credentials and submits them to the REST log-in endpoint. The active mode is
 * never stored as a flag; it is read back from the visibility of the phone-number layout, and the
 * tab handlers, the validator and the submit handler all go through that check. One shared
 * TextWatcher and the country picker both call validateInputForms, which recolors the log-in
 * button whenever the visible form looks complete. The log-in click repeats a stricter validation,
 * then callLogInApi posts the request asynchronously and hands the outcome to
 * LandingScreenActivity for messages, the progress dialog and navigation. onCreate must run before
 * onCreateView because it caches the activity, application, colors and country that the view setup
 * and listeners use.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.LogInResponse;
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

/**
 * Layout logic for displaying the log-in screen. Log in screen will ask for phone number/email-id
 * and password.
 *
 */
public class LogInFragment extends Fragment {

    private static final String TAG = LogInFragment.class.getSimpleName();

    private EditText mPhoneNumberEditText, mEmailEditText;

    private Button mLogInButton, mLogInWithPhoneNumberButton, mLogInWithEmailButton;

    private RelativeLayout mLogInLayoutPhoneNumber;

    private EditText mPasswordEditText;

    private TextView mPhoneCodeTextView;

    /**
     * Starts as the application's user country and is replaced whenever the picker reports a
     * choice; it can be null at start, in which case the code label shows only "+".
     */
    private Country mSelectedCountry;

    /**
     * A single watcher instance is attached to the phone, email and password fields, so any edit
     * in any of them re-runs the same form check.
     */
    private TextWatcherImpl mTextWatcherImpl;

    private View.OnClickListener mCountryCodeOnclickListener;

    /**
     * The two colors are resolved color values, while the four box-shape fields hold drawable
     * resource ids that are passed to setBackgroundResource when the tabs switch.
     */
    private int whiteColor, blueColor,
            boxShapeBlueLeftCornerDrawable, boxShapeWhiteLeftCornerDrawable,
            boxShapeBlueRightCornerDrawable, boxShapeWhiteRightCornerDrawable;

    private Activity mActivity;

    private WOMApplication mApp;

    public static LogInFragment newInstance() {
        return new LogInFragment();
    }

    public LogInFragment() {
        // Required empty public constructor
    }

    /**
     * Resolves everything the view and its listeners need up front, so the later code can use
     * mActivity, mApp and the colors without rechecking them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApp = (WOMApplication) mActivity.getApplication();
        mSelectedCountry = mApp.getUserCountry();
        mTextWatcherImpl = new TextWatcherImpl();

        whiteColor = getResources().getColor(R.color.white);
        blueColor = getResources().getColor(R.color.wom_text_top);
        boxShapeBlueLeftCornerDrawable = R.drawable.box_shape_blue_left_corner;
        boxShapeWhiteLeftCornerDrawable = R.drawable.box_shape_white_left_corner;
        boxShapeBlueRightCornerDrawable = R.drawable.box_shape_blue_right_corner;
        boxShapeWhiteRightCornerDrawable = R.drawable.box_shape_white_right_corner;

        // Shared by the code label and the arrow icon, so tapping either one opens the same
        // country picker.
        mCountryCodeOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        };
    }

    /**
     * Shows the action bar, sets the title through the host activity, then inflates and styles the
     * form and wires every listener; which tab is active at first depends on the initial
     * visibility of the phone layout in the inflated XML.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity.getActionBar().show();
        ((BaseFragmentActivity) mActivity).changeTitle(getString(R.string._2_tour_log_in));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);

        final TextView logInHeader = (TextView) view.findViewById(R.id.log_in_header);
        logInHeader.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));

        mLogInLayoutPhoneNumber = (RelativeLayout) view.findViewById(R.id.log_in_layout_phone_number);

        mPhoneNumberEditText = (EditText) view.findViewById(R.id.log_in_phone_number);
        mPhoneNumberEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        mPhoneNumberEditText.addTextChangedListener(mTextWatcherImpl);

        mEmailEditText = (EditText) view.findViewById(R.id.log_in_email);
        mEmailEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        mEmailEditText.addTextChangedListener(mTextWatcherImpl);

        // Set listener and change tabs
        mLogInWithPhoneNumberButton = (Button) view.findViewById(R.id.log_in_with_phone_number);
        mLogInWithPhoneNumberButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
        // Switching to phone mode only acts when the phone layout is hidden, so repeated taps on
        // the active tab change nothing; it swaps the tab colors and backgrounds, shows the phone
        // field and hides the email field.
        mLogInWithPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogInWithPhoneNumberLayoutVisible()) {
                    mLogInLayoutPhoneNumber.setVisibility(View.VISIBLE);
                    mLogInWithPhoneNumberButton.setTextColor(whiteColor);
                    mLogInWithPhoneNumberButton.setBackgroundResource(boxShapeBlueLeftCornerDrawable);

                    mLogInWithEmailButton.setTextColor(blueColor);
                    mLogInWithEmailButton.setBackgroundResource(boxShapeWhiteRightCornerDrawable);
                    mPhoneNumberEditText.setVisibility(View.VISIBLE);
                    mEmailEditText.setVisibility(View.GONE);

                    // Request edittext focus and refresh the btn
                    mPhoneNumberEditText.requestFocus();
                    // The button highlight depends on which form is visible, so it has to be
                    // recomputed after the switch or it would still reflect the email form.
                    validateInputForms();
                }
            }
        });

        mLogInWithEmailButton = (Button) view.findViewById(R.id.log_in_with_email);
        mLogInWithEmailButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
        mLogInWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the phone tab handler: it only acts while phone mode is showing, then
                // hides the phone layout and field and shows the email field.
                if (isLogInWithPhoneNumberLayoutVisible()) {
                    mLogInLayoutPhoneNumber.setVisibility(View.GONE);
                    mLogInWithPhoneNumberButton.setTextColor(blueColor);
                    mLogInWithPhoneNumberButton.setBackgroundResource(boxShapeWhiteLeftCornerDrawable);

                    mLogInWithEmailButton.setTextColor(whiteColor);
                    mLogInWithEmailButton.setBackgroundResource(boxShapeBlueRightCornerDrawable);
                    mPhoneNumberEditText.setVisibility(View.GONE);
                    mEmailEditText.setVisibility(View.VISIBLE);

                    // Request edittext focus and refresh the btn
                    mEmailEditText.requestFocus();
                    validateInputForms();
                }
            }
        });

        // Set the country code icon
        mPhoneCodeTextView = (TextView) view.findViewById(R.id.log_in_phone_code);
        mPhoneCodeTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        ImageView arrowDownImage = (ImageView) view.findViewById(R.id.arrow_down_icon);
        arrowDownImage.setOnClickListener(mCountryCodeOnclickListener);
        // An empty default makes the label read just "+", which the log-in check later treats as
        // no country code selected.
        String phoneCode = "";
        if (mSelectedCountry != null){
            phoneCode = mSelectedCountry.getPhoneCode();
        }
        setCountryCodeText(phoneCode);
        mPhoneCodeTextView.setOnClickListener(mCountryCodeOnclickListener);

        mPasswordEditText = (EditText) view.findViewById(R.id.log_in_password);
        mPasswordEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));

        mPasswordEditText.addTextChangedListener(mTextWatcherImpl);

        final TextView forgotPasswordTextView = (TextView) view.findViewById(R.id.connect_existing_account_to_facebook_forgot_password);
        forgotPasswordTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingScreenActivity) mActivity).replaceFragment(ForgotPasswordFragment.newInstance(), ScreenEnum.FORGOT_PASSWORD.name());
            }
        });

        /** Configure the log-in button, which validates the input before calling the log-in API*/
        mLogInButton = (Button) view.findViewById(R.id.log_in_button);
        mLogInButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
        mLogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission validates the visible form strictly, showing one message for the
                // first rule that fails, and calls the API only when every rule passes.
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                if (isLogInWithPhoneNumberLayoutVisible()) {

                    // Display error message if Country Code is not selected
                    if (mPhoneCodeTextView.getText().length() <= 1) {
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_country_code));
                    } else {

                        try {
                            // libphonenumber uses the selected country only as the default region,
                            // so a number typed with its own leading "+" is parsed under that
                            // number's own country code instead.
                            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mPhoneNumberEditText.getText().toString(),
                                    mSelectedCountry.getCountryCode());
                            String passwordString = mPasswordEditText.getText().toString().trim();
                            // Order matters for the message shown: the number must be valid for
                            // its region before the trimmed password is checked for at least 6
                            // characters.
                            if (!phoneUtil.isValidNumber(phoneNumber)) {
                                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_login_update_mobile_number));
                            } else if (passwordString.length() < 6) {
                                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_signup_password));
                            } else {
                                // Call the login API, in the region of a "+" prefix typed for
                                // another country
                                callLogInApi(null, WOMApplication.getRegionCode(phoneNumber, mSelectedCountry.getCountryCode()), String.valueOf(phoneNumber.getNationalNumber()), passwordString);
                            }
                        } catch (NumberParseException e) {
                            // A number that cannot be parsed at all gets the same message as one
                            // that parses but is invalid.
                            e.printStackTrace();
                            ((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_login_update_mobile_number));
                        }
                    }
                } else {
                    // Both values are trimmed before checking, so surrounding spaces neither fail
                    // the email check nor count toward the 6-character password minimum.
                    String emailString = mEmailEditText.getText().toString().trim();
                    String passwordString = mPasswordEditText.getText().toString().trim();
                    if (!StringHelper.isEmailValid(emailString)) {
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_contact_email));
                    } else if (passwordString.length() < 6) {
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.dialog_missing_signup_password));
                    } else {
                        // Call the login API
                        callLogInApi(emailString, null, null, passwordString);
                    }
                }
            }
        });

        return view;
    }



    /**
     * Call the REST API for log-in user.
     * @param emailAddr - User's email address(optional)
     * @param mobileCountry - Country code(optional)
     * @param mobileNumber - Mobile number(optional)
     * @param password - User's password
     */
    private void callLogInApi(String emailAddr, String mobileCountry, String mobileNumber,
                              String password) {
        // The two callers pass either the email or the mobile country and number pair, leaving the
        // other null, so the body factory gets exactly one identity plus the password.
        Map<String, Object> logInRequestBody = RESTRequestBodyFactory.getLoginRequestBody(emailAddr, mobileCountry, mobileNumber, password);
        Call<LogInResponse> loginCall = mApp.getRetrofitService().postLogIn(logInRequestBody);
        ((LandingScreenActivity) mActivity).showProgressDialog(getString(R.string.progress_dialog_logging_in));
        loginCall.enqueue(new Callback<LogInResponse>() {
            @Override
            public void onResponse(Response<LogInResponse> response) {
                // A non-null error body marks a non-success response; its JSON is expected to
                // carry an "errorMessage" field, and if reading or parsing fails the common error
                // is shown; the dialog is hidden either way.
                if (response.errorBody() != null) {
                    // A non-success reply shows the server's text, e.g. an error body of
                    // {"errorMessage":"Wrong password"} shows "Wrong password".
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        ((LandingScreenActivity) mActivity).showMessage(jsonObject.getString("errorMessage"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                    }
                } else {
                    // On success the body supplies the auth token and user id that
                    // goToMainActivity needs to open the home screen.
                    LogInResponse logInResponse = response.body();
                    /**
                     * Go to the home screen
                     */
                    ((LandingScreenActivity) mActivity).goToMainActivity(logInResponse.getAuthToken(),
                            logInResponse.getUserid());
                }
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }

            // Reached when no usable reply arrives, as opposed to an error status; the user sees
            // the generic error while the throwable is printed and reported.
            @Override
            public void onFailure(Throwable t) {
                /**
                 * Connection error
                 */
                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                t.printStackTrace();
                // Sends the throwable to Crashlytics as a non-fatal event, so the app keeps
                // running.
                Crashlytics.logException(t);
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }


        });
    }

    /** Helper functions **/
    private boolean isLogInWithPhoneNumberLayoutVisible() {
        // The single source of truth for the current mode; the tab handlers flip this visibility,
        // and every other method reads it back here.
        return mLogInLayoutPhoneNumber.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the picker instance held by the application and sets its listener after show; a
     * selection dismisses it, stores the country, refreshes the label and re-checks the form.
     */
    private void showCountryDialog() {
        final CountryPicker picker = mApp.getCountryPicker();
        picker.show(getFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(Country selectedCountry) {
                picker.dismiss();
                mSelectedCountry = selectedCountry;
                setCountryCodeText(mSelectedCountry.getPhoneCode());
                // Phone-form validity depends on the code label's length, so picking a country can
                // turn the log-in button blue without any text edit.
                validateInputForms();
            }
        });
    }

    /**
     * Prefixes the code with "+", e.g. "44" becomes "+44" and an empty code becomes "+" alone.
     */
    private void setCountryCodeText(String countryCode) {
        mPhoneCodeTextView.setText("+" + countryCode);
    }

    /**
     * Chooses the validator for the visible form, then sets the blue next image and blue text when
     * it passes, or the gray image and hint color when it fails; the image sits in the top
     * drawable slot.
     */
    private void validateInputForms() {
        // Highlight the btn when the form shown is filled in
        if (isLogInWithPhoneNumberLayoutVisible() ? isLogInWithPhoneNumberFormInputValid() : isLogInWithEmailFormInputValid()) {
            Drawable imgBtn = ContextCompat.getDrawable(mActivity, R.drawable._2_button_next_blue);
            mLogInButton.setCompoundDrawablesWithIntrinsicBounds(null, imgBtn, null, null);
            mLogInButton.setTextColor(getResources().getColor(R.color.complete_blue));
        } else {
            Drawable imgBtn = ContextCompat.getDrawable(mActivity, R.drawable._2_button_next_gray);
            mLogInButton.setCompoundDrawablesWithIntrinsicBounds(null, imgBtn, null, null);
            mLogInButton.setTextColor(getResources().getColor(R.color.edit_text_hint));
        }
    }

    private boolean isLogInWithEmailFormInputValid() {
        // Unlike the submit handler, the password is measured untrimmed here, so spaces count
        // toward the 6-character minimum for the highlight.
        return StringHelper.isEmailValid(mEmailEditText.getText().toString().trim()) && mPasswordEditText.getText().length() >= 6;
    }

    private boolean isLogInWithPhoneNumberFormInputValid() {
        // A loose pre-check only: any non-empty number, a password of 6 or more characters and a
        // code label longer than "+"; the full phone parse happens on submit.
        return mPhoneNumberEditText.getText().length() > 0 && mPasswordEditText.getText().length() >= 6 && mPhoneCodeTextView.getText().length() > 1;
    }

    /** Inner class for handling text changes inside the edit text fields on this class.**/
    private class TextWatcherImpl implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Since the watcher does not know which field changed, it re-evaluates the whole
            // visible form after each edit.
            validateInputForms();
        }
    }

}
