/*
 * Lets a user ask for a password reset by phone number or by e-mail, using two tab buttons that
 * swap which input is shown. The mode is never stored separately: every method reads it from the
 * visibility of the phone-number layout. Typing, switching tabs and picking a country all call
 * validateInputForms, which only restyles the submit button. On submit, the input is checked
 * again, a phone number is parsed with libphonenumber, and a Retrofit call is posted. Its reply
 * either opens the reset screen, shows a result dialog or shows a message. onCreate must run
 * before onCreateView, because it sets the activity, the colours and the country that the views
 * use.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.fennelia.client.andrioid.model.ForgotPasswordResponse;
import com.fennelia.client.andrioid.util.LayoutHelper;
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
 * Hosted by an activity that the code casts to BaseFragmentActivity for the title and to
 * LandingScreenActivity for messages, the progress dialog and fragment replacement.
 */
public class ForgotPasswordFragment extends Fragment {
    private static final String TAG = "ForgotPasswordFragment";
    /**
     * Compared against the "errorCode" string in the JSON error body of the forgot-password call.
     */
    private static final String USER_NO_EMAIL = "user.no.email";
    private static final String USER_NOT_FOUND_BY_ID = "user.not.found.by.id";

    /**
     * Resolved in onCreate; the two colours mark the selected tab (white text) and the unselected
     * tab (blue text).
     */
    private int whiteColor;
    private int blueColor;
    /**
     * These four hold drawable resource ids for setBackgroundResource, so the selected tab gets a
     * blue box and the other a white box, each with its own corner side.
     */
    private int boxShapeBlueLeftCornerDrawable;
    private int boxShapeWhiteLeftCornerDrawable;
    private int boxShapeBlueRightCornerDrawable;
    private int boxShapeWhiteRightCornerDrawable;

    /**
     * Captured once in onCreate and reused by the click handlers and network callbacks instead of
     * calling getActivity each time.
     */
    private Activity mActivity;
    private WOMApplication mApp;
    private RelativeLayout mForgotPasswordLayoutPhoneNumber;
    private EditText mPhoneNumberEditText;
    private EditText mEmailEditText;
    private Button mForgotPasswordWithPhoneNumberButton;
    private Button mForgotPasswordWithEmailButton;
    private TextView mPhoneCodeTextView;
    private Button mForgotPasswordButton;
    /**
     * Starts as the application's user country and may be null; each country-picker selection
     * replaces it, and its country code is the default region when a typed number is parsed.
     */
    private Country mSelectedCountry;
    /**
     * A single instance is attached to both text fields, so an edit in either one re-runs
     * validateInputForms.
     */
    private TextWatcherImpl mTextWatcherImpl;

    /**
     * Built on the first showResponseDialog call and then reused; icon, textTitle, textContent and
     * tryAgainButton are looked up from it only at that time.
     */
    private Dialog mResponseDialog;
    /**
     * Rewritten on every showResponseDialog call and read by the close listener, which is created
     * only once, to decide where closing leads.
     */
    private String mResponseIconName;
    private ImageView icon;
    private TextView textTitle;
    private TextView textContent;
    private Button tryAgainButton;

    /**
     * Takes no arguments; every piece of state comes from the application in onCreate.
     */
    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The cast requires the app's Application class to be WOMApplication, which supplies the
        // country, the Retrofit service and the country picker.
        mApp = (WOMApplication) mActivity.getApplication();
        // A null country is allowed here; onCreateView then shows only "+" as the phone code.
        mSelectedCountry = mApp.getUserCountry();
        mTextWatcherImpl = new TextWatcherImpl();
        // These fields hold resolved colour values, not resource ids, and are passed directly to
        // setTextColor.
        whiteColor = getResources().getColor(R.color.white);
        blueColor = getResources().getColor(R.color.wom_text_top);
        boxShapeBlueLeftCornerDrawable = R.drawable.box_shape_blue_left_corner;
        boxShapeWhiteLeftCornerDrawable = R.drawable.box_shape_white_left_corner;
        boxShapeBlueRightCornerDrawable = R.drawable.box_shape_blue_right_corner;
        boxShapeWhiteRightCornerDrawable = R.drawable.box_shape_white_right_corner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Shows the action bar and sets this screen's title through the host activity before the
        // layout is inflated.
        mActivity.getActionBar().show();
        ((BaseFragmentActivity) mActivity).changeTitle(getString(R.string.forgot_password_title));
        // attachToRoot is false, so the container only provides layout parameters and the fragment
        // manager adds the view.
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        TextView forgotPasswordHeader = (TextView) view
                .findViewById(R.id.forgot_password_header);
        forgotPasswordHeader.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Light.otf"));

        mForgotPasswordLayoutPhoneNumber = (RelativeLayout) view
                .findViewById(R.id.forgot_password_layout_phone_number);

        mPhoneNumberEditText = (EditText) view.findViewById(R.id.forgot_password_phone_number);
        mPhoneNumberEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Light.otf"));
        // The same watcher goes on the e-mail field below, so both inputs keep the button style up
        // to date.
        mPhoneNumberEditText.addTextChangedListener(mTextWatcherImpl);

        mEmailEditText = (EditText) view.findViewById(R.id.forgot_password_email);
        mEmailEditText.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Light.otf"));
        mEmailEditText.addTextChangedListener(mTextWatcherImpl);

        mForgotPasswordWithPhoneNumberButton = (Button) view
                .findViewById(R.id.forgot_password_with_phone_number);
        mForgotPasswordWithPhoneNumberButton.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        // Acts only while the phone layout is hidden, so tapping the tab that is already selected
        // does nothing. It shows the phone input, gives this tab the blue box with white text,
        // resets the e-mail tab, and then revalidates because the rule depends on the mode.
        mForgotPasswordWithPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForgotPasswordWithPhoneNumberLayoutVisible()) {
                    mForgotPasswordLayoutPhoneNumber.setVisibility(View.VISIBLE);
                    mForgotPasswordWithPhoneNumberButton.setTextColor(whiteColor);
                    mForgotPasswordWithPhoneNumberButton
                            .setBackgroundResource(boxShapeBlueLeftCornerDrawable);

                    mForgotPasswordWithEmailButton.setTextColor(blueColor);
                    mForgotPasswordWithEmailButton
                            .setBackgroundResource(boxShapeWhiteRightCornerDrawable);

                    mPhoneNumberEditText.setVisibility(View.VISIBLE);
                    // The e-mail text stays in the hidden field and reappears when the user
                    // switches back.
                    mEmailEditText.setVisibility(View.GONE);
                    mPhoneNumberEditText.requestFocus();
                    validateInputForms();
                }
            }
        });
        mForgotPasswordWithEmailButton = (Button) view
                .findViewById(R.id.forgot_password_with_email);
        mForgotPasswordWithEmailButton.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        // The mirror of the phone tab: it acts only while the phone layout is showing, and it
        // hides both the phone layout and the phone input.
        mForgotPasswordWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForgotPasswordWithPhoneNumberLayoutVisible()) {
                    mForgotPasswordLayoutPhoneNumber.setVisibility(View.GONE);
                    mForgotPasswordWithPhoneNumberButton.setTextColor(blueColor);
                    mForgotPasswordWithPhoneNumberButton
                            .setBackgroundResource(boxShapeWhiteLeftCornerDrawable);

                    mForgotPasswordWithEmailButton.setTextColor(whiteColor);
                    mForgotPasswordWithEmailButton
                            .setBackgroundResource(boxShapeBlueRightCornerDrawable);

                    mPhoneNumberEditText.setVisibility(View.GONE);
                    mEmailEditText.setVisibility(View.VISIBLE);
                    mEmailEditText.requestFocus();
                    validateInputForms();
                }
            }
        });

        mPhoneCodeTextView = (TextView) view.findViewById(R.id.forgot_password_phone_code);
        mPhoneCodeTextView.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Light.otf"));

        // With no country, the text becomes "+" of length 1. The submit check (length <= 1) and
        // isLogInWithPhoneNumberFormInputValid (length > 1) both read that as no country; with
        // phone code "44" the text is "+44", length 3.
        String phoneCode = "";
        if (mSelectedCountry != null) {
            phoneCode = mSelectedCountry.getPhoneCode();
        }
        setPhoneCodeText(phoneCode);
        mPhoneCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });

        mForgotPasswordButton = (Button) view.findViewById(R.id.forgot_password_button);
        mForgotPasswordButton.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        // The submit button is never disabled, since validateInputForms only changes its look, so
        // this handler repeats the input checks before any request is sent.
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForgotPasswordWithPhoneNumberLayoutVisible()) {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // A length of at most 1 means only the "+" from setPhoneCodeText, so no
                    // country has been picked.
                    if (mPhoneCodeTextView.getText().length() <= 1) {
                        ((LandingScreenActivity) mActivity)
                                .showMessage(getString(R.string.dialog_missing_country_code));
                    } else {
                        try {
                            String phoneNumberString = mPhoneNumberEditText.getText().toString()
                                    .trim();
                            String countryCode = mSelectedCountry.getCountryCode();
                            // The selected country's code is the default region for numbers typed
                            // without a "+"; text that cannot be read as a number, such as an
                            // empty field, throws NumberParseException.
                            Phonenumber.PhoneNumber parsedPhoneNumber = phoneUtil.parse(
                                    phoneNumberString,
                                    countryCode);

                            // isValidNumber checks the parsed number's length and pattern against
                            // its region, so text that parses can still be rejected here.
                            if (!phoneUtil.isValidNumber(parsedPhoneNumber)) {
                                ((LandingScreenActivity) mActivity)
                                        .showMessage(getString(
                                                R.string.dialog_missing_login_update_mobile_number));
                            } else {
                                // Only the national digits are sent, with the region code in its
                                // own field; for example "012 345 6789" parsed for a region with
                                // trunk prefix 0 yields national number 123456789, dropping the
                                // leading zero and spacing. A "+" prefix typed for another country
                                // sends that country's region.
                                callForgotPasswordApi(WOMApplication.getRegionCode(parsedPhoneNumber, countryCode),
                                        String.valueOf(parsedPhoneNumber.getNationalNumber()), null);
                            }
                        } catch (NumberParseException e) {
                            // A number that fails to parse gets the same message as one that
                            // parses but is not valid.
                            e.printStackTrace();
                            ((LandingScreenActivity) mActivity)
                                    .showMessage(getString(
                                            R.string.dialog_missing_login_update_mobile_number));
                        }
                    }
                } else {
                    String emailString = mEmailEditText.getText().toString().trim();
                    // The request is sent only if StringHelper accepts the address;
                    // validateInputForms uses the same check, so a blue button and a successful
                    // send agree in e-mail mode.
                    if (!StringHelper.isEmailValid(emailString)) {
                        ((LandingScreenActivity) mActivity)
                                .showMessage(getString(R.string.dialog_missing_contact_email));
                    } else {
                        // In e-mail mode both phone fields are null, so the request body is built
                        // from the address alone.
                        callForgotPasswordApi(null, null, emailString);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Exactly one mode's values are non-null when the two call sites pass them in. mobileCountry
     * and mobileNumber are kept by the callback so that a USER_NO_EMAIL reply can open the reset
     * screen for the same number. A progress dialog is shown before the call is queued, and both
     * callback paths hide it.
     */
    private void callForgotPasswordApi(String mobileCountry, String mobileNumber, String email) {
        Map<String, Object> forgotPasswordRequestBody = RESTRequestBodyFactory
                .getForgotPasswordRequestBody(
                mobileCountry, mobileNumber, email);
        Call<ForgotPasswordResponse> forgotPasswordCall = mApp.getRetrofitService()
                .postForgotPassword(forgotPasswordRequestBody);
        ((LandingScreenActivity) mActivity)
                .showProgressDialog(getString(R.string.progress_dialog_loading));
        // enqueue runs the request asynchronously and delivers either onResponse with the server's
        // reply or onFailure.
        forgotPasswordCall.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Response<ForgotPasswordResponse> response) {
                // A non-null error body marks an unsuccessful HTTP reply; its JSON is expected to
                // carry "errorCode" and, for other codes, "errorMessage".
                if (response.errorBody() != null) {
                    try {
                        // Reading the body can throw IOException, and a missing "errorCode" key
                        // throws JSONException; the catch below turns both into the common error
                        // message.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        switch (jsonObject.getString("errorCode")) {
                            // This branch opens the reset screen for the number the request sent,
                            // with the country it sent and that country's code.
                            case USER_NO_EMAIL:
                                // No e-mail on the account: continue with the phone reset flow
                                ((LandingScreenActivity) mActivity)
                                        .replaceFragment(ResetPasswordFragment.newInstance(
                                                mobileCountry,
                                                "+" + PhoneNumberUtil.getInstance()
                                                        .getCountryCodeForRegion(mobileCountry),
                                                mobileNumber),
                                                ScreenEnum.RESET_PASSWORD.name());
                                break;
                            // The dialog wording follows the tab showing when the reply arrives.
                            // Both variants share the e-mail-not-found header, use an icon name
                            // that makes closing just dismiss the dialog, and pass false so the
                            // try-again button is hidden.
                            case USER_NOT_FOUND_BY_ID:
                                if (isForgotPasswordWithPhoneNumberLayoutVisible()) {
                                    showResponseDialog(
                                            getString(R.string
                                                    .forgot_password_email_not_found_header),
                                            getString(R.string
                                                    .forgot_password_phone_number_not_found_content),
                                            "PHONE_WITH_X", false);
                                } else {
                                    showResponseDialog(
                                            getString(R.string
                                                    .forgot_password_email_not_found_header),
                                            getString(R.string
                                                    .forgot_password_email_not_found_content),
                                            "MAIL_WITH_X", false);
                                }
                                break;
                            // Any other code shows the server's own "errorMessage" text; if that
                            // key is absent, the JSONException path shows the common error
                            // instead.
                            default:
                                ((LandingScreenActivity) mActivity)
                                        .showMessage(jsonObject
                                                .getString("errorMessage"));
                                break;
                        }
                    } catch (IOException | JSONException e) {
                        // The progress dialog is still hidden after this catch, because
                        // hideProgressDialog runs after the whole if/else.
                        e.printStackTrace();
                        ((LandingScreenActivity) mActivity)
                                .showMessage(getString(R.string.error_common));
                    }
                } else {
                    // On success, the e-mail address in the response body is formatted into the
                    // success text. The "THUMBS_UP" icon name also makes the dialog's close button
                    // go to the log-in screen.
                    ForgotPasswordResponse forgotPasswordResponse = response.body();
                    showResponseDialog(getString(R.string.forgot_password_success_header),
                            getString(R.string.forgot_password_success_content,
                                    forgotPasswordResponse.getEmailAddr()),
                            "THUMBS_UP", false);
                }
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }

            @Override
            public void onFailure(Throwable t) {
                ((LandingScreenActivity) mActivity)
                        .showMessage(getString(R.string.error_common));
                t.printStackTrace();
                // onFailure covers calls that got no usable reply; besides the user message, the
                // throwable is reported to Crashlytics.
                Crashlytics.logException(t);
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }
        });
    }

    /**
     * The dialog is not cancelable, so it closes only through the close image or a shown try-again
     * button. Every call in this fragment passes false for showTryAgainButton.
     */
    private void showResponseDialog(String title, String body, final String iconName,
            boolean showTryAgainButton) {
        // Set before the dialog is built or reused, so the close listener always sees the icon of
        // the current call.
        mResponseIconName = iconName;
        if (mResponseDialog == null) {
            mResponseDialog = new Dialog(getActivity(), R.style.MyDialog);
            mResponseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mResponseDialog.setCancelable(false);
            mResponseDialog.setContentView(R.layout.dialog_promo_code_response_or_crime_type_description);
            textTitle = (TextView) mResponseDialog
                    .findViewById(R.id.dialog_promo_code_response_title);
            textContent = (TextView) mResponseDialog
                    .findViewById(R.id.dialog_promo_code_response_content);
            icon = (ImageView) mResponseDialog.findViewById(R.id.dialog_promo_code_response_icon);
            ImageView imageClose = (ImageView) mResponseDialog
                    .findViewById(R.id.dialog_promo_code_response_button_close);
            tryAgainButton = (Button) mResponseDialog
                    .findViewById(R.id.dialog_promo_code_response_try_again_button);

            textTitle.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Bold.otf"));
            textContent.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));

            // This listener is attached only when the dialog is first built; it reads the icon of
            // the latest call.
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "THUMBS_UP", the success case, replaces this fragment with the log-in
                    // screen; the not-found icons only dismiss, leaving the form open to edit and
                    // retry.
                    switch (mResponseIconName) {
                        case "THUMBS_UP":
                            ((LandingScreenActivity) mActivity)
                                    .replaceFragment(LogInFragment
                                            .newInstance(), ScreenEnum.LOG_IN.name());
                            break;
                        default:
                            break;
                    }
                    mResponseDialog.dismiss();
                }
            });
        }

        // The try-again listener is attached again on each call that shows the button; it only
        // dismisses the dialog.
        if (showTryAgainButton) {
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Semibold.otf"));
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
        // LayoutHelper maps the icon name to a drawable resource id, so the same name both picks
        // the picture and steers the close action.
        icon.setImageResource(LayoutHelper.convertImageNametoResourceId(iconName));
        mResponseDialog.show();
    }

    /**
     * This visibility is the single source of the current mode for the tab buttons, submit,
     * validation and the not-found reply.
     */
    private boolean isForgotPasswordWithPhoneNumberLayoutVisible() {
        return (mForgotPasswordLayoutPhoneNumber.getVisibility() == View.VISIBLE);
    }

    /**
     * The picker instance is shared through the application and is shown before its listener is
     * set. A selection dismisses the picker, replaces mSelectedCountry, refreshes the "+code" text
     * and revalidates, since the phone rule depends on that text.
     */
    private void showCountryDialog() {
        final CountryPicker picker = mApp.getCountryPicker();
        picker.show(getFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(Country selectedCountry) {
                picker.dismiss();
                mSelectedCountry = selectedCountry;
                setPhoneCodeText(mSelectedCountry.getPhoneCode());
                validateInputForms();
            }
        });
    }

    /**
     * Always adds a "+", so phone code "1" shows "+1" and an empty code shows "+", which the
     * length checks treat as no country.
     */
    private void setPhoneCodeText(String phoneCode) {
        mPhoneCodeTextView.setText("+" + phoneCode);
    }

    /**
     * Called from the text watcher, both tab buttons and the country picker. It gives the button a
     * blue arrow and complete_blue text when the visible mode's input passes, and a gray arrow and
     * hint-coloured text otherwise; clicks stay enabled in both cases.
     */
    private void validateInputForms() {
        String emailString = mEmailEditText.getText().toString().trim();
        String phoneNumberString = mPhoneNumberEditText.getText().toString().trim();
        String phoneCodeString = mPhoneCodeTextView.getText().toString();
        Drawable img;
        // The form on the tab showing enables the look; the inputs on the hidden tab keep their
        // text.
        if (isForgotPasswordWithPhoneNumberLayoutVisible()
                ? isLogInWithPhoneNumberFormInputValid(phoneNumberString, phoneCodeString)
                : isLogInWithEmailFormInputValid(emailString)) {
            img = ContextCompat.getDrawable(mActivity, R.drawable._2_button_next_blue);
            mForgotPasswordButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            mForgotPasswordButton
                    .setTextColor(getResources().getColor(R.color.complete_blue));
        } else {
            img = ContextCompat.getDrawable(mActivity, R.drawable._2_button_next_gray);
            mForgotPasswordButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            mForgotPasswordButton
                    .setTextColor(getResources().getColor(R.color.edit_text_hint));
        }
    }

    /**
     * A lighter check than submit: any non-empty number plus a code longer than "+" passes, with
     * no libphonenumber parsing. For example, "5" with "+44" turns the button blue here, but it
     * can still be rejected on submit.
     */
    private boolean isLogInWithPhoneNumberFormInputValid(String phoneNumberString,
            String phoneCodeString) {
        return phoneNumberString.length() > 0
                && phoneCodeString.length() > 1;
    }

    /**
     * The same rule that the submit handler applies before sending an e-mail request.
     */
    private boolean isLogInWithEmailFormInputValid(String emailString) {
        return StringHelper.isEmailValid(emailString);
    }

    /**
     * Only afterTextChanged does anything, so validation runs once per completed edit of either
     * field.
     */
    private class TextWatcherImpl implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validateInputForms();
        }
    }
}
