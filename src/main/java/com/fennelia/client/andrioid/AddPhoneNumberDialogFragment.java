/*
 * Collects a country dialling code and a phone number in a dialog, checks the number with
 * libphonenumber and posts it to the user endpoint through Retrofit. onCreate reads the optional
 * contact name from the arguments and builds the one listener that opens the country picker.
 * onCreateView binds that listener to the code label and arrow, and the submit button parses the
 * typed text against the picked country. A valid number goes to callUpdatePhoneNumberApi, whose
 * callback shows either the server's error text or a success dialog built once by
 * showResponseDialog and reused. Whether a name was given decides the header text and what closing
 * the success dialog does.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.util.LayoutHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class AddPhoneNumberDialogFragment extends DialogFragment {
    /**
     * Set in onCreate and cast to MainActivity for messages and the progress dialog, so the host
     * activity has to be a MainActivity or the cast throws.
     */
    private Activity mActivity;

    private static final String TAG = "AddPhoneNumberDialogFragment";
    /**
     * Argument key under which newInstance stores the contact name and onCreate reads it back.
     */
    private static final String EMERGENCY_CONTACT_NAME = "EMERGENCY_CONTACT_NAME";

    private WOMApplication mApp;

    private TextView mPhoneCodeTextView;
    private TextView mPhoneNumberEditText;

    /**
     * Null until the user picks a country in the picker, so a fresh dialog shows a bare "+" as its
     * code.
     */
    private Country mSelectedCountry;

    /**
     * This dialog and the views below are created on the first showResponseDialog call and reused
     * on later calls.
     */
    private Dialog mResponseDialog;
    private TextView textTitle;
    private TextView textContent;
    private ImageView icon;
    private Button tryAgainButton;

    /**
     * Null when the fragment was created without a name; that null selects the plain header and
     * makes closing the success dialog go back in the activity.
     */
    private String mEmergencyContactName;

    /**
     * Built in onCreate, which runs before onCreateView, so it is ready when the arrow and code
     * label are bound to it.
     */
    private View.OnClickListener mCountryCodeOnclickListener;

    /**
     * The name travels in the arguments Bundle rather than a field, so it is restored when the
     * system re-creates the fragment; passing null gives the mode without a contact name.
     */
    public static AddPhoneNumberDialogFragment newInstance(String name) {
        AddPhoneNumberDialogFragment f = new AddPhoneNumberDialogFragment();

        Bundle args = new Bundle();
        args.putString(EMERGENCY_CONTACT_NAME, name);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_phone_number, container, false);
        // getDialog() is null when the fragment is shown as an ordinary embedded fragment instead
        // of as a dialog, hence the check before touching its window.
        if (getDialog() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        TextView addPhoneNumberHeader = (TextView) view
                .findViewById(R.id.add_phone_number_header);
        addPhoneNumberHeader.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        // With a name, the header is formatted with it, the window background is made transparent
        // and the close icon dismisses the fragment; without a name, the close icon gets no
        // listener here.
        if (mEmergencyContactName != null) {
            addPhoneNumberHeader.setText(
                    getString(R.string.add_phone_number_phone_number_dialog_header,
                            mEmergencyContactName));
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.transparent)));
            ImageView closeButton = (ImageView) view.findViewById(R.id.add_phone_number_button_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        else {
            addPhoneNumberHeader.setText(
                    getString(R.string.add_phone_number_header));
        }
        ImageView arrowDownImage = (ImageView) view.findViewById(R.id.arrow_down_icon);
        arrowDownImage.setOnClickListener(mCountryCodeOnclickListener);

        mPhoneCodeTextView = (TextView) view.findViewById(R.id.add_phone_number_phone_code);
        mPhoneCodeTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        // With no country picked the code is empty, so the label reads just "+".
        String phoneCode = "";
        if (mSelectedCountry != null) {
            phoneCode = mSelectedCountry.getPhoneCode();
        }
        setCountryCodeText(phoneCode);
        mPhoneCodeTextView.setOnClickListener(mCountryCodeOnclickListener);

        mPhoneNumberEditText = (TextView) view.findViewById(R.id.add_phone_number_phone_number);
        mPhoneNumberEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));

        Button mAddPhoneNumberButton = (Button) view.findViewById(R.id.add_phone_number_button);
        mAddPhoneNumberButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
        mAddPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                // The label always starts with "+", so a length of 1 means no country was picked;
                // this also keeps mSelectedCountry from being null when it is used for parsing
                // below.
                if (mPhoneCodeTextView.getText().length() <= 1) {
                    ((MainActivity) mActivity).showMessage(getString(R.string.dialog_missing_country_code));
                } else {
                    try {
                        // Text without a leading "+" is read as a national number of the picked
                        // region; text with "+" is read by its own country prefix.
                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mPhoneNumberEditText.getText().toString(), mSelectedCountry.getCountryCode());
                        // isValidNumber applies the region's length and prefix rules, so a number
                        // that parses can still be rejected here with the same message.
                        if (!phoneUtil.isValidNumber(phoneNumber)) {
                            ((MainActivity) mActivity).showMessage(getString(R.string.dialog_missing_login_update_mobile_number));
                        } else if (isFormInputValid()) {
                            // Only the national part is sent, with its region passed separately:
                            // the picked one, or the one of another country's typed "+" prefix;
                            // for example, "+60 12-345 6789" becomes "123456789" in region MY.
                            callUpdatePhoneNumberApi(String.valueOf(phoneNumber.getNationalNumber()),
                                    WOMApplication.getRegionCode(phoneNumber, mSelectedCountry.getCountryCode()));
                        }
                    } catch (NumberParseException e) {
                        // Thrown for empty text or text that cannot be read as a number, which
                        // gets the same message as an invalid one.
                        e.printStackTrace();
                        ((MainActivity) mActivity).showMessage(getString(R.string.dialog_missing_login_update_mobile_number));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApp = (WOMApplication) mActivity.getApplication();
        // Records this screen in the application object as the current one.
        mApp.setScreen(ScreenEnum.ADD_PHONE_NUMBER);
        mEmergencyContactName = getArguments().getString(EMERGENCY_CONTACT_NAME, null);

        mCountryCodeOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        };
    }


    /**
     * Reuses the application-wide picker; the listener is set right after show, before the user
     * can select anything.
     */
    private void showCountryDialog() {
        final CountryPicker picker = mApp.getCountryPicker();
        picker.show(getFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(Country country) {
                // A selection closes the picker, stores the country for parsing and rewrites the
                // label, for example "+" plus "60" gives "+60".
                picker.dismiss();
                mSelectedCountry = country;
                setCountryCodeText(mSelectedCountry.getPhoneCode());
            }
        });
    }

    /**
     * Passing an empty code leaves the label as "+", which the length checks in the submit handler
     * and isFormInputValid treat as no country.
     */
    private void setCountryCodeText(String phoneCode) {
        mPhoneCodeTextView.setText("+" + phoneCode);
    }

    private boolean isFormInputValid() {
        // Both must hold: some number text is typed and the code label holds more than the "+".
        return mPhoneNumberEditText.getText().length() > 0 &&
                mPhoneCodeTextView.getText().length() > 1;
    }

    private void callUpdatePhoneNumberApi(final String nationalNumber, final String countryCode) {
        // The location is optional: if getLastKnownLocation throws IllegalStateException, the
        // request body is built with a null location.
        Location currentLocation = null;
        try {
            currentLocation = mApp.getLastKnownLocation();
        }
        catch (IllegalStateException ignored) {
        }
        Map<String, Object> userRequestBody = RESTRequestBodyFactory.getUpdateUserPhoneNumberRequestBody(nationalNumber, countryCode, currentLocation);
        // The auth token goes in a Bearer Authorization header; the progress dialog is shown
        // before the call is queued and hidden in both callbacks.
        Call<UserResponse> userCall = mApp.getRetrofitService().postUser("Bearer "+mApp.getAuthToken(), userRequestBody);
        ((MainActivity) mActivity).showProgressDialog();
        userCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Response<UserResponse> response) {
                // An error body is expected to be JSON with an errorMessage field. If parsing
                // fails the user sees the common error; the progress dialog is hidden either way.
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(mActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // On success the returned user is handed to processLoginResult before the
                    // success dialog appears, with no try-again button.
                    UserResponse userResponse = response.body();
                    mApp.processLoginResult(userResponse);
                    showResponseDialog(getString(R.string.add_phone_number_success_header), getString(R.string.add_phone_number_success_content),
                            "THUMBS_UP", false);
                }
                ((MainActivity) mActivity).hideProgressDialog();
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.log(TAG, "failed to login user to the app");
                t.printStackTrace();
                Crashlytics.logException(t);
                ((MainActivity) mActivity).hideProgressDialog();

            }
        });
    }

    /**
     * Builds the dialog on first use and only refreshes its texts, icon and button later; it
     * cannot be cancelled with back, so only its close icon or try-again button closes it.
     */
    private void showResponseDialog(String title, String body, String iconName,
                                    boolean showTryAgainButton) {
        if (mResponseDialog == null) {
            mResponseDialog = new Dialog(mActivity, R.style.MyDialog);
            mResponseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mResponseDialog.setCancelable(false);
            mResponseDialog.setContentView(R.layout.dialog_promo_code_response_or_crime_type_description);

            textTitle = (TextView) mResponseDialog.findViewById(R.id.dialog_promo_code_response_title);
            textContent = (TextView) mResponseDialog.findViewById(R.id.dialog_promo_code_response_content);
            icon = (ImageView) mResponseDialog.findViewById(R.id.dialog_promo_code_response_icon);
            ImageView imageClose = (ImageView) mResponseDialog.findViewById(R.id.dialog_promo_code_response_button_close);
            tryAgainButton = (Button) mResponseDialog.findViewById(R.id.dialog_promo_code_response_try_again_button);
            textTitle.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Bold.otf"));
            textContent.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mResponseDialog.dismiss();
                    // Closing goes back in the activity when no contact name was given; otherwise
                    // it dismisses only this dialog fragment.
                    if (mEmergencyContactName == null) {
                        mActivity.onBackPressed();
                    } else {
                        dismiss();
                    }

                }
            });
        }

        // The try-again button only hides the response dialog and leaves the form open for another
        // attempt; its listener is re-set on every call that shows it.
        if (showTryAgainButton) {
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mResponseDialog.dismiss();
                }
            });
        } else {
            tryAgainButton.setVisibility(View.GONE);
        }
        textTitle.setText(title);
        textContent.setText(body);
        // The icon name, such as "THUMBS_UP", is mapped to a drawable resource id by LayoutHelper.
        icon.setImageResource(LayoutHelper.convertImageNametoResourceId(iconName));
        mResponseDialog.show();
    }
}
