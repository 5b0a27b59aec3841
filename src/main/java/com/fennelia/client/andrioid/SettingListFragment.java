/*
 * Shows the settings screen as a sticky-header list of ten fixed rows and acts on taps and
 * checkbox clicks in those rows. onCreateView and onActivityCreated bind the list and adapter, and
 * settingClickedAction routes each row tap by its position. The Facebook-sharing checkbox starts a
 * chain: Facebook login (read permission, then publish permission) reaches FacebookCallbackImpl,
 * which calls callIntegrateWithSns, then updateShareToFacebookCheckBox sends a PUT that returns to
 * onSuccessRestCall or onFailedRestCall. That chain shares shareToFacebookCheckBox,
 * facebookChecked and canRequestPublishActionPermission. The sound-alarm and screen-off-shake
 * checkboxes write straight to the app's settings preferences.
 */
package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.UserSnsConfig;
import com.fennelia.client.andrioid.util.FacebookLoginManager;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.fennelia.client.andrioid.view.AboutWOMFragment;
import com.fennelia.client.andrioid.view.AutoResizeTextView;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Receives REST results through RestServiceCallback; onCreateView registers this fragment as the
 * callback of restServiceFunction, so results only arrive after that step.
 */
public class SettingListFragment extends BaseFragment implements
        RestServiceCallback {

    private static final String TAG = "SettingListFragment";

    /**
     * Sends the Facebook-toggle PUT; its results come back with requestId 0, which is the only
     * case the callbacks handle.
     */
    private RestServiceFunction restServiceFunction = new RestServiceFunction();

    private StickyListHeadersListView stickyList;

    private SettingAdapter adapter;

    /**
     * The checkbox last clicked in the Facebook row, set by its click listener before any login or
     * REST call starts. The Facebook and REST callbacks read or flip it, so they depend on that
     * click having happened first.
     */
    private CheckBox shareToFacebookCheckBox;

    /**
     * Collects Facebook login results forwarded from onActivityResult and passes them to the
     * FacebookCallbackImpl registered in onCreate.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Both are assigned in onCreateView and are used afterwards by the adapter, the row handlers
     * and all callbacks.
     */
    private WOMApplication app;
    private MainActivity mainActivity;

    /* State of the integration process status so that it can be sent to the server */
    private boolean facebookChecked;
    /**
     * Starts true in onCreate and is cleared just before a publish-permission login is requested.
     * This allows one publish request per fragment creation, so a later login success without that
     * permission reverts the checkbox instead of asking again.
     */
    private boolean canRequestPublishActionPermission;

    // onCreate
    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation so the first read-permission login may still go on to request
        // publish permission.
        canRequestPublishActionPermission = true;
        facebookCallbackManager = CallbackManager.Factory.create();
        // Registered once per creation; every Facebook login result delivered through
        // facebookCallbackManager ends up in FacebookCallbackImpl.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallbackImpl());
    }

    /**
     * Handles the outcome of each Facebook login started from the Facebook row. The failure paths
     * flip shareToFacebookCheckBox back, because the user's click had already toggled it, and they
     * close the progress dialog opened by that click.
     */
    private class FacebookCallbackImpl implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Example of a first connection: the read-permission login succeeds without publish
            // permission while the flag is still true, so the flag is cleared and a
            // publish-permission login is started. That login calls onSuccess again and lands in
            // the else branch.
            if (!FacebookLoginManager.isContainPublishActionsPermission()
                    && canRequestPublishActionPermission) {
                Logger.log(TAG, "basic permission acquired. Request publish_action permission...");
                canRequestPublishActionPermission = false;
                // The fragment found under the SETTINGS tag is passed so the login result comes
                // back through this fragment's onActivityResult.
                FacebookLoginManager.loginWithPublishActionsPermission(
                        mainActivity.getSupportFragmentManager()
                                .findFragmentByTag(ScreenEnum.SETTINGS.toString()));
            } else {
                if (FacebookLoginManager.isContainPublishActionsPermission()) {
                    // Stores the token before the server call; callIntegrateWithSns then reads the
                    // same current token for its request body.
                    app.setFacebookAccessTokenPreferences(AccessToken.getCurrentAccessToken()
                            .getToken());
                    callIntegrateWithSns();
                } else {
                    // Publish permission was refused after the single allowed request, so the
                    // user's toggle is undone and nothing is sent to the server.
                    shareToFacebookCheckBox.setChecked(!shareToFacebookCheckBox.isChecked());
                    Logger.log(TAG, "Share to Facebook failed, didn't get the publish_actions permission");
                    hideProgressDialog();
                }
            }
        }

        @Override
        public void onCancel() {
            shareToFacebookCheckBox.setChecked(!shareToFacebookCheckBox.isChecked());
            Toast.makeText(getActivity(), "Login Cancel", Toast.LENGTH_LONG).show();
            hideProgressDialog();
        }

        @Override
        public void onError(FacebookException exception) {
            shareToFacebookCheckBox.setChecked(!shareToFacebookCheckBox.isChecked());
            Crashlytics.logException(exception);
            exception.printStackTrace();
            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
            hideProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook callback manager; without this,
        // FacebookCallbackImpl would never run.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // onCreateView
    // --------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // Must run before the adapter is built in onActivityCreated, because the adapter's rows
        // read app and mainActivity.
        app = (WOMApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        app.setScreen(ScreenEnum.SETTINGS);

        View view = inflater.inflate(R.layout.fragment_setting, container,
                false);
        restServiceFunction.setCallback(this);
        stickyList = (StickyListHeadersListView) view
                .findViewById(R.id.setting_list);

        // The footer is inflated with no parent and added below the ten rows; it shows the version
        // text formatted from two string resources.
        LayoutInflater layoutInflater = (LayoutInflater) inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView =  layoutInflater.inflate(R.layout.fragment_setting_footer, null, false);
        TextView versionName = (TextView) footerView.findViewById(R.id.version_name);
        versionName.setText(getString(R.string.version, getString(R.string.version_name)));
        versionName.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
        stickyList.addFooterView(footerView);

        // The list reports the tapped position, which is the same index used by
        // SettingAdapter.settings.
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settingClickedAction(position);
            }
        });

        return view;
    }

    /**
     * Maps a row index (0–9) to an action. Rows 1–3 have no case because they act only through
     * their checkboxes. A tap on the footer, at position 10, also matches no case, so it does
     * nothing.
     */
    public void settingClickedAction(int settingItemNumber) {
        Logger.log(TAG, "settingClickedAction "+settingItemNumber+"*"+app.isFacebookConnected());
        switch (settingItemNumber) {
            case 0:
                mainActivity.replaceFragment(new ChangePasswordFragment(), ScreenEnum.CHANGE_PASSWORD,
                        null, getString(R.string.menu_change_password));
                break;
            case 4:
                mainActivity.navigateToShakeToCalibrate();
                break;
            case 5:
                // Example: a resource text such as "ABOUT" becomes "About" through
                // capitalizeFully, which lowercases each word and then capitalises its first
                // letter.
                final String titleAboutWOM = WordUtils.capitalizeFully(getString(R.string.setting_about));
                mainActivity.replaceFragment(new AboutWOMFragment(),
                        ScreenEnum.SETTING_ABOUT_WOM, null,titleAboutWOM);
                break;
            case 6:
                mainActivity.replaceFragment(new SettingAcknowledgementFragment(),
                        ScreenEnum.SETTING_ACKNOWLEDGMENT, null, getString(R.string.menu_setting));
                break;
            case 7: mainActivity.goToAppStore(); break;
            case 8:
                // Builds a send intent with the message/rfc822 type and opens a chooser over it.
                // If no app can handle it, the ActivityNotFoundException is caught and a short
                // toast is shown instead of crashing.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.setting_email_recipient) });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_email_subject)
                );

                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.setting_send_feedback_email)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(mainActivity, "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 9:
                mainActivity.logout();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreateView; by this point stickyList and mainActivity have
        // been set.
        adapter = new SettingAdapter(mainActivity);
        stickyList.setAdapter(adapter);
    }

    /**
     * Closes the progress dialog for every result, then handles only requestId 0, the
     * Facebook-toggle PUT.
     */
    @Override
    public void onSuccessRestCall(String result, int requestId) {
        hideProgressDialog();
        Logger.log(TAG, "onSuccessRestCall Setting " + requestId);

        switch (requestId) {
            case 0:
                if (result == null) {
                    Toast.makeText(mainActivity, getString(R.string.error_common),
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A server error is detected by the raw text containing "errorMessage".
                        // The app flags stay unchanged in that case, so the row rebinds to its
                        // previous state.
                        if (result.contains("errorMessage")) {
                            Toast.makeText(mainActivity, jsonObject.getString("errorMessage"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mainActivity,
                                    getString(R.string.setting_facebook_update_success),
                                    Toast.LENGTH_LONG).show();
                            // facebookChecked holds the value that was sent, so on success both
                            // app flags take that same value, and later binds of row 1 show it.
                            app.setFacebookNotify(facebookChecked);
                            app.setFacebookConnected(facebookChecked);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, getString(R.string.error_common),
                                Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onFailedRestCall(String result, int requestId) {
        Logger.log(TAG, "onFailedRestCall Setting " + requestId);
        hideProgressDialog();
        switch (requestId) {
            case 0:
                // should return to previous state
                View view = stickyList.getAdapter().getView(3, null, stickyList);
                SettingAdapter.ViewHolder holder = (SettingAdapter.ViewHolder) view.getTag();
                holder.checkBox.setChecked(!facebookChecked);
                adapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Supplies the ten labelled rows and their four section headers. Row indexes here must match
     * the cases in settingClickedAction and the ranges in getHeaderId.
     */
    public class SettingAdapter extends BaseAdapter implements
            StickyListHeadersAdapter {

        private LayoutInflater inflater;
        private String[] settings;

        public SettingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // The array size fixes getCount at 10. Adding a row means changing this size, the
            // click cases and the header ranges together.
            settings = new String[10];

            settings[0] = context.getResources().getString(R.string.setting_change_password);
            settings[1] = context.getResources().getString(R.string.setting_share_emergency_alerts_on_facebook);
            settings[2] = context.getResources().getString(R.string.setting_sound_alarm);
            settings[3] = context.getResources().getString(R.string.setting_screen_off_emergency_shake);
            settings[4] = context.getResources().getString(R.string.setting_shake_to_trigger_strength);
            settings[5] = context.getResources().getString(R.string.setting_about_wom);
            settings[6] = context.getResources().getString(R.string.setting_acknowledgements);
            settings[7] = context.getResources().getString(R.string.setting_rate_watch_over_me);
            settings[8] = context.getResources().getString(R.string.setting_send_feedback_email);
            settings[9] = context.getResources().getString(R.string.setting_logout);
        }

        @Override
        public int getCount() {
            return settings.length;
        }

        @Override
        public Object getItem(int position) {
            return settings[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows never change order.
            return position;
        }

        /**
         * Caches the four child views of a row so recycled rows skip findViewById; getView stores
         * it in the row's tag.
         */
        public class ViewHolder {
            AutoResizeTextView textName;
            ImageView imageArrow;
            TextView textValue;
            CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated and its fonts set only once. Recycled rows reuse the holder
            // kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.row_setting_list, parent,
                        false);
                holder.textName = (AutoResizeTextView) convertView
                        .findViewById(R.id.setting_list_name);
                holder.imageArrow = (ImageView) convertView.findViewById(R.id.setting_list_image_arrow);
                holder.textValue = (TextView) convertView.findViewById(R.id.setting_list_value);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.setting_list_check_box);

                holder.textName.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
                holder.textValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-RegularItalic.otf"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textName.setText(settings[position]);

            // Resets all three views to their defaults on every bind. A recycled row may have been
            // a checkbox row before, so without this reset its checkbox or value text would show
            // on other rows.
            holder.imageArrow.setVisibility(View.VISIBLE);
            holder.textValue.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            if (position == 1) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageArrow.setVisibility(View.INVISIBLE);
                // Binding uses setChecked, which does not fire the OnClickListener below, so
                // rebinding a row neither sends requests nor writes preferences.
                holder.checkBox.setChecked(app.isFacebookNotify());
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // By the time onClick runs, the click has already toggled the box, so
                        // isChecked() is the state the user chose. The progress dialog stays open
                        // until a callback of the chain hides it.
                        showProgressDialog();
                        shareToFacebookCheckBox = (CheckBox) view;
                        if (shareToFacebookCheckBox.isChecked()) {
                            // Chooses the first missing step. With no token, a read-permission
                            // login runs, and its callback may then ask for publish permission.
                            // With a token but no publish permission, only the publish login runs.
                            // With both, the toggle is sent at once.
                            if (AccessToken.getCurrentAccessToken() == null) {
                                /* Only called on first integration with WOM */
                                Logger.log(TAG, "User has not been connected before." +
                                        " Requesting read permission");
                                FacebookLoginManager.loginWithReadPermission(
                                        mainActivity.getSupportFragmentManager()
                                                .findFragmentByTag(ScreenEnum.SETTINGS.toString()));
                            } else {
                                if (!FacebookLoginManager.isContainPublishActionsPermission()) {
                                    /* Only called when the user has declined the publish_actions before */
                                    Logger.log(TAG, "User has been connected before." +
                                            " Requesting publish_actions permission");
                                    // Cleared here so that the callback of this publish login
                                    // either integrates or reverts, and never starts another
                                    // request.
                                    canRequestPublishActionPermission = false;
                                    FacebookLoginManager.loginWithPublishActionsPermission(
                                            mainActivity.getSupportFragmentManager()
                                                    .findFragmentByTag(ScreenEnum.SETTINGS.toString()));
                                } else {
                                    Logger.log(TAG, "publish_actions permission acquired. Sending to WOM server...");
                                    updateShareToFacebookCheckBox();
                                }
                            }
                        } else {
                            Logger.log(TAG, "Check box state changed to unchecked. Sending to WOM server...");
                            // Unchecking needs no Facebook login; only the server toggle is sent.
                            updateShareToFacebookCheckBox();
                        }
                    }
                });
            } else if (position == 2) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageArrow.setVisibility(View.INVISIBLE);
                // Defaults to true when the key was never written, so the sound alarm counts as on
                // until the user turns it off.
                holder.checkBox.setChecked(app.getSettingsPrefs().getBoolean("EMERGENCY_SOUND_ALARM", true));
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        // commit() writes the preference synchronously on the UI thread, so the
                        // new value is stored before the handler returns.
                        app.getSettingsPrefs().edit().putBoolean("EMERGENCY_SOUND_ALARM", checkBox.isChecked() ).commit();
                    }
                });
            } else if (position == 3) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageArrow.setVisibility(View.INVISIBLE);
                // Read through app.isShakingEmergencySettingOn() but written directly under the
                // SCREEN_OFF_SHAKE_EMERGENCY key.
                holder.checkBox.setChecked(app.isShakingEmergencySettingOn());
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        app.getSettingsPrefs().edit().putBoolean("SCREEN_OFF_SHAKE_EMERGENCY", checkBox.isChecked() ).commit();
                    }
                });
            } else if (position == 4) {
                holder.textValue.setVisibility(View.VISIBLE);
                // Row 4 shows the stored shake strength as text next to its arrow instead of a
                // checkbox.
                updateShakingForceHolder(holder);
            }

            if ((position == 8)) {
                // The feedback-email row opens a chooser rather than a screen, so its arrow is
                // hidden.
                holder.imageArrow.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView,
                ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.row_setting_header_list,
                        parent, false);
                holder.textName = (TextView) convertView
                        .findViewById(R.id.setting_list_header_name);
                holder.textName.setTypeface(TypeFaceHelper
                        .getTypeface(mainActivity, "ProximaNova-Regular.otf"));
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // Headers are grouped by the same position ranges as getHeaderId.
            String headerText = "";
            // Example: position 6 falls in 5–6 and gets the "about" header text. A position
            // outside 0–9 keeps the empty string.
            if (position == 0) {
                headerText = getString(R.string.setting_profile_settings);
            } else if (position >= 1 && position <= 4) {
                headerText = getString(R.string.setting_emergency_alert_settings);
            } else if (position >= 5 && position <= 6) {
                headerText = getString(R.string.setting_about);
            } else if (position >= 7 && position <= 9) {
                headerText = getString(R.string.setting_feedback);
            }
            holder.textName.setText(headerText);
            return convertView;
        }

        class HeaderViewHolder {
            TextView textName;
        }

        /**
         * StickyListHeaders starts a new section wherever this id changes between neighbouring
         * rows. The ids 0, 1, 2 and 3 cover positions 0, 1–4, 5–6 and 7 onward. Example: rows 4
         * and 5 return 1 and 2, so a new header appears above row 5.
         */
        @Override
        public long getHeaderId(int position) {
            if (position == 0) {
                return 0;
            } else if (position >= 1 && position <= 4) {
                return 1;
            } else if (position >= 5 && position <= 6) {
                return 2;
            }
            return 3;
        }
    }

    public void updateShakingForceHolder(SettingAdapter.ViewHolder holder) {
        // -1.0f marks a strength that has never been saved, and it is also the default for a
        // missing key. In that case the "activate" text is shown instead of a number.
        float shakingForceValue = app.getSettingsPrefs().getFloat("MINIMUM_SHAKING_FORCE", -1.0f);
        if (shakingForceValue==-1.0f) {
            holder.textValue.setText(getString(R.string.setting_activate));
        } else {
            // Formats to one decimal in the default locale. Example: a stored 2.345f becomes
            // "2.3", and some locales use a comma instead of a dot.
            String valueString = String.format("%.1f", shakingForceValue);
            holder.textValue.setText(valueString);
        }
    }

    public void updateShareToFacebookCheckBox()  {
        // Records the value being sent before the request starts. onSuccessRestCall copies it into
        // the app flags, and onFailedRestCall uses its opposite.
        facebookChecked = shareToFacebookCheckBox.isChecked();
        Logger.log(TAG, "onCheckedChanged " + shareToFacebookCheckBox.isChecked());
        JSONObject jsonObject = RESTRequestBodyFactory
                .getFacebookToggleJSON(shareToFacebookCheckBox
                        .isChecked());
        // A PUT whose URL is the base URL plus the share path plus the auth token. Its result
        // returns to this fragment with requestId 0.
        restServiceFunction
                .callRestService(
                        mainActivity.getApplicationContext(),
                        RestServiceFunction.HTTP_METHOD_PUT,
                        getString(R.string.wom_rest_base_url)
                                + getString(R.string.rest_facebook_share_emergency)
                                + app.getAuthToken(), jsonObject, 0);
    }

    void showMessage(String message) {
        // The dialog cannot be cancelled, so only the OK button dismisses it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int which) {
                dg.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Links the current Facebook token to the user's account on the server, then sends the toggle.
     * Callers must ensure AccessToken.getCurrentAccessToken() is not null; FacebookCallbackImpl
     * calls this only after confirming publish permission.
     */
    private void callIntegrateWithSns() {
        final Map<String, Object> connectWithSnsRequestBody = RESTRequestBodyFactory.getSnsRequestBody(AccessToken.getCurrentAccessToken().getToken(), null);
        // The request carries the auth token as a Bearer header and "facebook" as the service
        // name. enqueue runs it asynchronously and delivers the response to the callback below.
        Call<UserSnsConfig> loginCall = app.getRetrofitService().postIntegrateWithSns("Bearer "+app.getAuthToken(), "facebook", connectWithSnsRequestBody);
        showProgressDialog();
        loginCall.enqueue(new Callback<UserSnsConfig>() {
            @Override
            public void onResponse(Response<UserSnsConfig> response) {
                // On a server error the message is shown, the checkbox is unchecked again and no
                // toggle request is sent.
                if (response.errorBody() != null) {
                    // Undoes the user's toggle before showing the server's errorMessage. If the
                    // error body cannot be read or parsed, the generic error text is shown
                    // instead.
                    shareToFacebookCheckBox.setChecked(!shareToFacebookCheckBox.isChecked());
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        showMessage(jsonObject.getString("errorMessage"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showMessage(getString(R.string.error_common));
                    }
                } else {
                    // On success the chain continues to the toggle PUT, whose callback hides the
                    // progress dialog again.
                    updateShareToFacebookCheckBox();
                }
                hideProgressDialog();

            }

            @Override
            public void onFailure(Throwable t) {
                // A network or conversion failure shows the generic error and reports the
                // throwable to Crashlytics, then closes the progress dialog.
                showMessage(getString(R.string.error_common));
                t.printStackTrace();
                Crashlytics.logException(t);
                hideProgressDialog();
            }
        });

    }

}
