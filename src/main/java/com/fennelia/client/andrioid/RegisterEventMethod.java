/*
 * Starts a timed event for the host activity: the constructor keeps the hour and minute picker
 * values and registers itself as callback of a REST helper, then registerEventRequest validates
 * the duration and contact list and posts the event request. On success the reply is stored as the
 * current event, the location service and alarms are started, the event id is saved in user
 * preferences and EventActivity is launched with the duration.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEventMethod implements RestServiceCallback {
	private static final String TAG = "RegisterEventMethod";

	ProgressDialog progressDialog;
	
	private WOMApplication app;
	private Activity activity;
	/**
	 * Sent with the POST; both callbacks switch on it to recognise the reply.
	 */
	private final int REGISTER_EVENT_REQUEST = 0;

	private int minuteValue;
	private int hourValue;
	
	private AlertDialog noGPSDialog;
	
	private RestServiceFunction restServiceFunction = new RestServiceFunction();
	/**
	 * Set in registerEventRequest and read again in onSuccessRestCall for the alarm and the intent
	 * extra, so the callback relies on the request having gone out through this object.
	 */
	private int eventDurationInSecond;
	
	public RegisterEventMethod(int minuteValue, int hourValue, Activity activity) {
		
		Logger.log(TAG, "RegisterEventMethod - Constructor");
		
		this.minuteValue = minuteValue;
		this.hourValue = hourValue;
		
		this.activity = activity;
		restServiceFunction.setCallback(this);
		app = (WOMApplication) activity.getApplication();
	}
	
	public void registerEventRequest()  {
		Logger.log(TAG, "registerEventRequest ");
		
		// A zero duration is rejected before the contact list is checked; no request is sent and
		// no progress dialog appears.
		if (hourValue == 0 && minuteValue == 0) {
			showZeroDurationDialog();
		}
		else if(app.getContactList().size() > 0) {
			showProgressDialog();
			
			// each step of minuteValue stands for 5 minutes
			eventDurationInSecond = (hourValue*60 + minuteValue*5)*60;
			
			// With hourValue 1 and minuteValue 3 the duration is (60 + 15) * 60 = 4500 seconds,
			// sent with the auth token and last known location.
			JSONObject jsonObject = RESTRequestBodyFactory.getRegisterEventJSON(app.getAuthToken(), eventDurationInSecond, app.getLastKnownLocation());
			restServiceFunction.callRestService(activity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST,
					activity.getString(R.string.wom_rest_base_url)+activity.getString(R.string.rest_event),
					jsonObject, REGISTER_EVENT_REQUEST);
		}
		else {
			((MainActivity) activity).showAddFirstEmergencyContact();
		}
	}
	
	@Override
	public void onSuccessRestCall(String result, int requestId) {
		hideProgressDialog();
		switch (requestId) {
		case REGISTER_EVENT_REQUEST:
			if ( result == null ){ 
				Toast.makeText(activity, activity.getString(R.string.error_common), Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (result.contains("errorMessage")) {
						Toast.makeText(activity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
					} else {
						// The event object is stored first because the preference write below
						// reads eventId back from app.getEventVO().
						app.setEventVO(new EventVO(result));
						
						app.startLocationService();
						app.scheduleAlarm(true);
						app.setEventRunning(true);					
						app.scheduleEventNotificationAlarm(eventDurationInSecond);

						Editor editor = app.getUserPrefs().edit();
						editor.putLong("EVENT_ID", app.getEventVO().eventId);
						editor.commit();
						
						Intent toEventIntent = new Intent(activity, EventActivity.class);
						toEventIntent.putExtra("durationInSecond", eventDurationInSecond);
						// The activity given to the constructor must be a MainActivity, or this
						// throws ClassCastException after the alarms have already been scheduled.
						MainActivity mainActivity = (MainActivity) activity;
						mainActivity.startActivity(toEventIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, activity.getString(R.string.error_common), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}		
	}

	@Override
	public void onFailedRestCall(String result, int requestId) {
		hideProgressDialog();
		switch (requestId) {
		case REGISTER_EVENT_REQUEST:
			// Within this case requestId is always REGISTER_EVENT_REQUEST, so the toast reads "Error
			// 0".
			Toast.makeText(activity, "Error "+requestId, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	private void showZeroDurationDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// Back presses and outside taps cannot close the dialog; the OK button's empty listener
		// relies on AlertDialog closing itself on a button click.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(activity.getString(R.string.dialog_zero_duration));
		alertDialogBuilder.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public void hideProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden, so the callbacks
		// can call it unconditionally.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void showProgressDialog() {
		// Created once on first use and then reused; show is skipped while it is visible, so
		// repeated calls do not stack dialogs.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.progress_dialog_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		if(!progressDialog.isShowing())
			progressDialog.show();
	}
}
