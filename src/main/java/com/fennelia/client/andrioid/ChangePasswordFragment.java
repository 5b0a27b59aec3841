/*
 * Lets the user change their password by typing the old one and the new one twice.
 * submitPasswordChange, called from outside this class, checks the fields in a fixed order and
 * posts a JSON body through RestServiceFunction with request id 0. The result comes back through
 * the RestServiceCallback methods, which switch on that id. On success the screen is left through
 * onBackPressed; otherwise a toast shows the server's message or a common error.
 */
package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ChangePasswordFragment extends BaseFragment implements RestServiceCallback {

    private static final String TAG = "ChangePasswordFragment";
    private WOMApplication app;
    private MainActivity mainActivity;
    /**
     * Its callback is set in onCreateView, so submitPasswordChange only reports results after the
     * view has been created.
     */
    private RestServiceFunction restServiceFunction = new RestServiceFunction();

    private final int CONTACT_PICKER_RESULT = 3;

    private EditText fieldOld;
    private EditText fieldNew;
    private EditText fieldConfirm;

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "oncreateview");
        app = (WOMApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        // Registers this fragment to receive both the success and the failure results of the
        // requests below.
        restServiceFunction.setCallback(this);

        app.setScreen(ScreenEnum.CHANGE_PASSWORD);

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_change_password, null);

        fieldOld = (EditText) view.findViewById(R.id.change_password_field_old);
        fieldNew = (EditText) view.findViewById(R.id.change_password_field_new);
        fieldConfirm = (EditText) view.findViewById(R.id.change_password_field_confirm);

        fieldOld.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
        fieldNew.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
        fieldConfirm.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));

        return view;
    }

    /**
     * Checks stop at the first failure and send nothing: old password not empty, new password at
     * least 6 characters (so "abc12" with 5 is rejected), then confirmation equal to the new one.
     */
    public void submitPasswordChange() {
        if (fieldOld.getText().toString().length() == 0) {
            showMessage(getString(R.string.dialog_missing_old_password));
        }
        else if (fieldNew.getText().toString().length() < 6) {
            showMessage(getString(R.string.dialog_missing_new_password));
        }
        else if (!fieldNew.getText().toString().equals(fieldConfirm.getText().toString())) {
            showMessage(getString(R.string.dialog_password_mismatch));
        }
        else {
            // The auth token is carried inside the JSON body built by the factory, not in a
            // header.
            JSONObject json = RESTRequestBodyFactory.getChangePasswordJSON(app.getAuthToken(), fieldOld.getText().toString(), fieldNew.getText().toString());
            restServiceFunction.callRestService(
                    mainActivity.getApplicationContext(),
                    RestServiceFunction.HTTP_METHOD_POST,
                    getString(R.string.wom_rest_base_url) + getString(R.string.rest_change_password),
                    json,
                    0);
        }
    }

    /**
     * Modal alert whose OK button only closes it, leaving the typed fields as they are.
     */
    private void showMessage(String s) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mainActivity);
        adb.setCancelable(false);
        adb.setMessage(s);

        adb.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dg, int arg1) {
            }
        });

        adb.create().show();
    }


    @Override
    public void onSuccessRestCall(String result, int requestId) {
        // The progress dialog is hidden first, whatever the outcome.
        hideProgressDialog();

        JSONObject json;

        switch (requestId) {
            case 0: // Change password
                // A null body counts as a failure and shows the common error.
                if (result == null) {
                    Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else {
                    try {
                        json = new JSONObject(result);

                        // Any response text containing "errorMessage" counts as an error; if that
                        // key is not a top-level field, getString throws and the common error is
                        // shown instead.
                        if (result.contains("errorMessage")) {
                            Toast.makeText(mainActivity, json.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }
                        else {
                            // On success the fragment is popped, returning to the previous screen.
                            mainActivity.onBackPressed();
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailedRestCall(String result, int requestId) {
        hideProgressDialog();

        switch (requestId) {
            case 0: // Change password
                // The failure text is only logged; the user always sees the common error.
                Logger.log(TAG, "result " + result);
                Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
