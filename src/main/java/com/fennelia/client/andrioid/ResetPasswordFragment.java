/*
 * Runs a two-step password reset for the phone number passed in as arguments. Creating the view
 * requests a reset PIN and starts a 180-second countdown that keeps the resend button disabled.
 * The user first types a 4-digit code, then a new password twice. The second step sends the saved
 * first request body together with that code and password. mPhase decides what the single action
 * button does and which check the shared text watcher applies. Success replaces this screen with
 * the login fragment, and a refused code returns the user to the code step.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ChangePasswordResponse;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.ScreenEnum;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class ResetPasswordFragment extends Fragment {

    /**
     * Values held in mPhase. Both the action button's click handler and validateInputForms switch
     * on them, and any other value makes both do nothing.
     */
    private static final int RESET_PASSWORD_PHASE = 1;
    private static final int CHANGE_PASSWORD_PHASE = 2;

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String PHONE_CODE = "PHONE_CODE";
    private static final String COUNTRY_CODE = "COUNTRY_CODE";
    private static final String PHONE_NUMBER = "PHONE_NUMBER";

    /**
     * Resend lock length; the countdown starts at 180000 ms, shown as "3:00".
     */
    private static final int RESEND_DURATION_IN_SECONDS = 180;

    private Activity mActivity;

    private String mPhoneCode;
    private String mCountryCode;
    private String mPhoneNumber;

    //Input form
    private TextView mResetPasswordHeader;
    private LinearLayout mResetPasswordLayout1;
    private EditText mResetPasswordPinEditText;

    private LinearLayout mResetPasswordLayout2;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    private Button mResendButton;
    private Button mResetPasswordButton;

    private WOMApplication mApp;

    /**
     * Built in callResetPasswordUsingPin and reused by callChangePassword, so the second request
     * is derived from the same country code and number. It stays null until the first PIN request
     * has been made.
     */
    private Map<String, Object> resetPasswordUsingPinRequestBody;

    /**
     * Reset to RESET_PASSWORD_PHASE in every onCreateView, so a recreated view always starts again
     * at the code step.
     */
    private int mPhase;

    private Drawable activeButtonDrawable;
    private Drawable inactiveButtonDrawable;

    private int activeButtonColor;
    private int inactiveButtonColor;

    /**
     * Captured when leaving step one, because step two hides the code field and sends this value
     * instead.
     */
    private String mResetPasswordPin;

    private TextWatcherImpl mTextWatcherImpl;
    private CountDownTimer mCountDownCounterTimer;

    /**
     * The three values are stored as fragment arguments rather than fields, and onCreate copies
     * them into mCountryCode, mPhoneCode and mPhoneNumber.
     */
    public static ResetPasswordFragment newInstance(String countryCode, String phoneCode, String phoneNumber) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();

        args.putString(PHONE_CODE, phoneCode);
        args.putString(COUNTRY_CODE,countryCode);
        args.putString(PHONE_NUMBER, phoneNumber);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mApp = (WOMApplication) mActivity.getApplication();

        // The button colours, drawables, phone fields and text watcher are all set only inside
        // this branch, when arguments are present.
        if (getArguments() != null) {

            activeButtonColor = getResources().getColor(R.color.complete_blue);
            inactiveButtonColor = getResources().getColor(R.color.edit_text_hint);
            activeButtonDrawable = ContextCompat.getDrawable(mActivity, R.drawable._2_button_next_blue);
            inactiveButtonDrawable = ContextCompat.getDrawable(mActivity,R.drawable._2_button_next_gray);

            mCountryCode = getArguments().getString(COUNTRY_CODE);
            mPhoneCode = getArguments().getString(PHONE_CODE);
            mPhoneNumber = getArguments().getString(PHONE_NUMBER);
            mTextWatcherImpl = new TextWatcherImpl();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view for the code step is inflated each time, so the phase must match it.
        mPhase = RESET_PASSWORD_PHASE;

        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        mResetPasswordHeader = (TextView) view.findViewById(R.id.resetPasswordHeader);
        // Phone code and number are concatenated with nothing between them before being formatted
        // into the header string.
        mResetPasswordHeader.setText(getString(R.string.forgot_password_reset_header,mPhoneCode + mPhoneNumber));
        mResetPasswordLayout1 = (LinearLayout) view.findViewById(R.id.resetPasswordLayout1);
        mResetPasswordPinEditText = (EditText) view.findViewById(R.id.resetPasswordVerificationCode);
        mResetPasswordPinEditText.addTextChangedListener(mTextWatcherImpl);

        mResetPasswordLayout2 = (LinearLayout) view.findViewById(R.id.resetPasswordLayout2);

        mNewPassword = (EditText) view.findViewById(R.id.resetPasswordNewPassword);
        mNewPassword.addTextChangedListener(mTextWatcherImpl);

        mConfirmPassword = (EditText) view.findViewById(R.id.resetPasswordConfirmPassword);
        mConfirmPassword.addTextChangedListener(mTextWatcherImpl);

        mResendButton = (Button) view.findViewById(R.id.resetPasswordResendButton);
        // Stays disabled until the countdown's onFinish enables it.
        mResendButton.setEnabled(false);
        mResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupAndCallResetPasswordApi();
            }
        });

        mResetPasswordButton = (Button) view.findViewById(R.id.resetPasswordButton);
        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch(mPhase) {
                    case RESET_PASSWORD_PHASE:
                        // The server checks the code when the new password is sent with it
                        if(isResetPasswordFormInputValid()) {
                            // Read before the layout is hidden; callChangePassword uses this copy,
                            // not the field.
                            mResetPasswordPin = mResetPasswordPinEditText.getText().toString();
                            mResetPasswordLayout1.setVisibility(View.GONE);
                            mResetPasswordLayout2.setVisibility(View.VISIBLE);
                            mResendButton.setVisibility(View.GONE);
                            // cancel resend countdown
                            mCountDownCounterTimer.cancel();
                            //reset button
                            changeRestPasswordButtonAppearance(inactiveButtonDrawable, inactiveButtonColor);
                            // From here on the shared watcher checks the password fields instead
                            // of the code.
                            mPhase = CHANGE_PASSWORD_PHASE;
                        } else {
                            ((LandingScreenActivity) mActivity).showMessage(getString(R.string.forgot_password_verification_wrong_code_sms));
                        }
                        break;
                    case CHANGE_PASSWORD_PHASE:
                        // only submit once both password fields are valid and match
                        if (isChangePasswordFormInputValid()) {
                            callChangePassword();
                        }
                    // CHANGE_PASSWORD_PHASE falls through to here, which does nothing.
                    default: //continue
                }
            }
        });

        // Each view creation sends a fresh PIN request and restarts the countdown.
        setupAndCallResetPasswordApi();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Kill timer; onCreateView starts it again
        mCountDownCounterTimer.cancel();

    }

    /**
     * The timer is created once and reused. Calling start() again begins a new full 180-second
     * count.
     */
    private void startCountDownTimer() {

        if(mCountDownCounterTimer == null) {

            mCountDownCounterTimer = new CountDownTimer(RESEND_DURATION_IN_SECONDS * 1000, 1000) { //3 minutes count down

                public void onTick(long millisUntilFinished) {
                        // Minutes and zero-padded seconds; for example, 125000 ms gives
                        // 125000/60000 = 2 and 125 % 60 = 5, so "2:05".
                        String text = (millisUntilFinished / 60000) + ":" + String.format("%02d", (millisUntilFinished / 1000) % 60);
                        mResendButton.setText(getString(R.string.forgot_password_resend_sms,text));
                }

                // Ends the lock: shows the enable text, switches to the active colour and lets a
                // click call setupAndCallResetPasswordApi again.
                public void onFinish() {
                        mResendButton.setText(getString(R.string.forgot_password_resend_sms_enable));
                        mResendButton.setTextColor(activeButtonColor);
                        mResendButton.setEnabled(true);
                }
            };
        }

        mCountDownCounterTimer.start();
    }

    /**
     * Greys out and disables resend, sends the PIN request, then restarts the countdown, so a
     * second tap is not possible until the count ends.
     */
    private void setupAndCallResetPasswordApi() {
        //reset resend button until the countdown finishes
        mResendButton.setTextColor(inactiveButtonColor);
        mResendButton.setEnabled(false);
        callResetPasswordUsingPin();
        startCountDownTimer();
    }

    private void callResetPasswordUsingPin() {

        // The body holds the country code and number with null as the third argument. It is kept
        // in a field for the later change request.
        resetPasswordUsingPinRequestBody = RESTRequestBodyFactory.getForgotPasswordRequestBody(
                mCountryCode,
                mPhoneNumber,
                null
        );

        // The app id and app secret come from string resources and are sent along with the body.
        Call<ResetPasswordUsingPinResponse> resetPasswordUsingPinCall = mApp.getRetrofitServiceV2().postResetPasswordUsingPin(
                getString(R.string.rest_app_id),
                getString(R.string.rest_app_secret),
                resetPasswordUsingPinRequestBody
        );

        ((LandingScreenActivity) mActivity).showProgressDialog(getString(R.string.progress_dialog_loading));
        // The progress dialog shown just above is hidden in both onResponse and onFailure.
        resetPasswordUsingPinCall.enqueue(new Callback<ResetPasswordUsingPinResponse>() {
            @Override
            public void onResponse(Response<ResetPasswordUsingPinResponse> response) {

                // An error body is expected to be JSON with an "errorMessage" key. If reading or
                // parsing fails, the common error text is shown instead.
                if(response.errorBody() != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        ((LandingScreenActivity) mActivity).showMessage(jsonObject.getString("errorMessage"));

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                    }
                }
                // On success the PIN goes to the phone by SMS only
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }

            @Override
            public void onFailure(Throwable t) {
                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                t.printStackTrace();
                // Transport failures are also reported to Crashlytics before the dialog is hidden.
                Crashlytics.logException(t);
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }
        });
    }

    private void callChangePassword() {

        // The change body is derived from the stored first request body plus the typed password
        // and the saved PIN. It depends on callResetPasswordUsingPin having run first.
        Map<String,Object> changePasswordRequestBody =
                RESTRequestBodyFactory.getResetPasswordJSON(resetPasswordUsingPinRequestBody,mNewPassword.getText().toString(),mResetPasswordPin);

        // Unlike the PIN request, no app id or secret is passed here.
        Call<ChangePasswordResponse> changePasswordCall = mApp.getRetrofitServiceV2().postChangePassword(changePasswordRequestBody);

        ((LandingScreenActivity) mActivity).showProgressDialog(getString(R.string.progress_dialog_loading));
        changePasswordCall.enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Response<ChangePasswordResponse> response) {

                if (response.errorBody() != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        ((LandingScreenActivity) mActivity).showMessage(jsonObject.getString("errorMessage"));

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                    }
                } else {
                    ChangePasswordResponse changePasswordResponse = response.body();

                    // A non-null status counts as success. A null status is treated as a refusal
                    // and shows the response's error message.
                    if(changePasswordResponse.getStatus() != null) {
                        ((LandingScreenActivity) mActivity).replaceFragment(LogInFragment.newInstance(), ScreenEnum.LOG_IN.name());
                    } else {
                        ((LandingScreenActivity) mActivity).showMessage(changePasswordResponse.getErrorMessage());
                        // The code was refused: back to typing it, with the resend button free
                        mResetPasswordLayout1.setVisibility(View.VISIBLE);
                        mResetPasswordLayout2.setVisibility(View.GONE);
                        mResendButton.setVisibility(View.VISIBLE);
                        // Calling onFinish directly re-enables resend at once; the timer itself
                        // was already cancelled when step one ended.
                        mCountDownCounterTimer.onFinish();
                        mPhase = RESET_PASSWORD_PHASE;
                    }
                }

                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }

            @Override
            public void onFailure(Throwable t) {
                ((LandingScreenActivity) mActivity).showMessage(getString(R.string.error_common));
                t.printStackTrace();
                Crashlytics.logException(t);
                ((LandingScreenActivity) mActivity).hideProgressDialog();
            }
        });
    }

    /**
     * Runs after every edit of any of the three fields. It only switches the button between its
     * active and inactive look; the click handler re-checks validity before acting.
     */
    private void validateInputForms() {

        switch (mPhase) {
            case RESET_PASSWORD_PHASE:
                if(isResetPasswordFormInputValid()) {
                    changeRestPasswordButtonAppearance(activeButtonDrawable, activeButtonColor);
                } else {
                    changeRestPasswordButtonAppearance(inactiveButtonDrawable, inactiveButtonColor);
                }

                break;
            case CHANGE_PASSWORD_PHASE:
                if(isChangePasswordFormInputValid()) {
                    changeRestPasswordButtonAppearance(activeButtonDrawable, activeButtonColor);
                } else {
                    changeRestPasswordButtonAppearance(inactiveButtonDrawable, inactiveButtonColor);
                }
                break;
            default:
        }
    }

    private boolean isResetPasswordFormInputValid() {
        // Exactly 4 characters are accepted; 3 or 5 are not.
        return (mResetPasswordPinEditText.getText().length() == 4);
    }

    private boolean isChangePasswordFormInputValid() {
        // Both fields need at least 6 characters and must match exactly; "abcdef"/"abcdef" passes,
        // while "abcde"/"abcde" and "abcdef"/"abcdeg" fail.
        return (mNewPassword.getText().length() >= 6 && mConfirmPassword.getText().length() >= 6 &&
                mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString()));
    }

    private void changeRestPasswordButtonAppearance(Drawable drawable, int color) {
        // The drawable is placed above the button text, and the other three sides are cleared.
        mResetPasswordButton.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
        mResetPasswordButton.setTextColor(color);
    }

    /**
     * A single instance is attached to the code field and both password fields, and it reacts only
     * once an edit is finished.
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
