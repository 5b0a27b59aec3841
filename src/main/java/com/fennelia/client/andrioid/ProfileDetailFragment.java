/*
 * Builds a profile screen from account values cached on the application object, reading them once
 * in onCreateView, so it shows whatever those getters return when the view is created.
 * onCreateView also registers the fragment as callback of its REST helper and wires two navigation
 * paths: tapping the activities row opens the event list, and the upgrade button's clicks reach
 * onClick, which opens the upgrade screen. On success with no error message the callbacks pop back
 * to the previous screen; errors become toasts.
 */
package com.fennelia.client.andrioid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.RoundedTransformation;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen filled from values held by WOMApplication when the view is created. Its REST
 * callbacks act only on request id 0; other ids are ignored.
 */
public class ProfileDetailFragment extends BaseFragment implements RestServiceCallback,View.OnClickListener{
	private static final String TAG = "ProfileDetailFragment";

	private RestServiceFunction restServiceFunction = new RestServiceFunction();
	private ImageView imageUser;
	private ImageView imageUserAccount;
	private TextView textUsername;
	private Button buttonUpgrade;
	private TextView textActivities;
	private TextView textActivitiesValue;
	private LinearLayout profileActivities;
	private TextView textSmsBalance;
	private TextView textSmsBalanceValue;
	private TextView textAccountType;
	private TextView textAccountTypeValue;

	private TextView textBasicInformation;
	private TextView textName;
	private TextView textNameValue;
	private TextView textEmail;
	private TextView textEmailValue;
	private TextView textMobile;
	private TextView textMobileValue;
	
	private WOMApplication app;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "oncreateview");
		// The host's application must be a WOMApplication and the host a MainActivity, or these
		// casts throw ClassCastException; the click handlers and REST callbacks use mainActivity,
		// so they depend on this method having run.
		app = (WOMApplication) getActivity().getApplication();
		mainActivity = (MainActivity) getActivity();
		restServiceFunction.setCallback(this);
		app.setScreen(ScreenEnum.PROFILE);
		
		// Inflated without a parent, so the root's layout attributes are not resolved against the
		// container; the fragment manager attaches the returned view.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout._2_fragment_profile, null);

		imageUser = (ImageView) layout.findViewById(R.id.profile_image_user);
		imageUserAccount = (ImageView) layout.findViewById(R.id.profile_image_account);
		textUsername = (TextView) layout.findViewById(R.id.profile_text_user_name);
		buttonUpgrade = (Button) layout.findViewById(R.id.profile_button_upgrade);
		textActivities = (TextView) layout.findViewById(R.id.profile_text_activities);
		textActivitiesValue = (TextView) layout.findViewById(R.id.profile_text_activities_value);
		profileActivities = (LinearLayout) layout.findViewById(R.id.profile_activities);
		// Tapping anywhere on the activities row swaps in the event list, titled with the history
		// menu string; this row has its own listener instead of going through onClick.
		profileActivities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.replaceFragment(new EventListFragment(), ScreenEnum.EVENT_LIST, null, getString(R.string.menu_history));				
			}
		});
		
		textSmsBalance = (TextView) layout.findViewById(R.id.profile_text_sms_balance);
		textSmsBalanceValue = (TextView) layout.findViewById(R.id.profile_text_sms_balance_value);
		textAccountType = (TextView) layout.findViewById(R.id.profile_text_account_type);
		textAccountTypeValue = (TextView) layout.findViewById(R.id.profile_text_account_type_value);
		
		textBasicInformation = (TextView) layout.findViewById(R.id.profile_text_basic_information);
		textName = (TextView) layout.findViewById(R.id.profile_text_name);
		textNameValue = (TextView) layout.findViewById(R.id.profile_text_name_value);
		textEmail = (TextView) layout.findViewById(R.id.profile_text_email);
		textEmailValue = (TextView) layout.findViewById(R.id.profile_text_email_value);
		textMobile = (TextView) layout.findViewById(R.id.profile_text_mobile);
		textMobileValue = (TextView) layout.findViewById(R.id.profile_text_mobile_value);
		
		// The picture is loaded only when a URL is set. Picasso loads it asynchronously, scales it
		// to fit inside a 100 by 100 pixel box and applies the rounded transform before setting it
		// on the view.
		if (app.getProfilePictureUrl() != null) {
			Picasso.with(mainActivity).load(app.getProfilePictureUrl()).resize(100,100).centerInside().transform(new RoundedTransformation(50,4)).into(imageUser);
		}

		textUsername.setText(app.getName());
		// Appending an empty string turns the number into text; an int passed straight to setText
		// would be taken as a string resource id.
		textActivitiesValue.setText(app.getTotalEventRegistered()+"");
		textSmsBalanceValue.setText(app.getSmsBalance()+"");
		textAccountTypeValue.setText(app.getBillPkgType());
		
		textNameValue.setText(app.getName());
		textEmailValue.setText(app.getEmailAddress());
		String mobileNumber = app.getI18nMobileNumber();
		// A null mobile number shows as a dash, while name and email are set as returned, so a
		// null there shows as empty text.
		textMobileValue.setText(mobileNumber == null ? "-" : mobileNumber);
		
		// Every label and value gets the same light font, fetched through TypeFaceHelper once per
		// view.
		textUsername.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		
		buttonUpgrade.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));

		textActivities.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textActivitiesValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textSmsBalance.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textSmsBalanceValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textAccountType.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textAccountTypeValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		
		textBasicInformation.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textName.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textNameValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textEmail.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textEmailValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textMobile.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		textMobileValue.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		
		// The match ignores case, so Premium also qualifies. Both branches leave the upgrade
		// button hidden; the premium branch also swaps the account icon and overwrites the SMS
		// balance number set above with a fixed string, so this block must stay after those
		// setText calls.
		if("PREMIUM".equalsIgnoreCase(app.getBillPkgType())){
			buttonUpgrade.setVisibility(View.GONE);
			imageUserAccount.setImageResource(R.drawable._2_icon_account_premium);
			textSmsBalanceValue.setText(getString(R.string.activate_trial_detail_1_1));
		}	
		else {
			buttonUpgrade.setVisibility(View.GONE);
		}
		
		// A GONE view receives no taps, so onClick is reached only if the button is made visible.
		buttonUpgrade.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onSuccessRestCall(String result, int requestId) {
		// The dialog is hidden for every request id, including ones this switch ignores.
		hideProgressDialog();
		switch (requestId) {
		case 0:
			if ( result == null ){ 
				Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// This looks for the text errorMessage anywhere in the raw reply, not for the
					// key. If the text appears without that key, getString throws and the catch
					// shows the generic error; a reply without the text counts as success.
					if (result.contains("errorMessage")) {
						Toast.makeText(mainActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
					}
					else {
						mainActivity.onBackPressed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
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
		case 0:
			// The failure body goes only to the log; the user sees the generic error message.
			Logger.log(TAG, "result "+result);
			Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the upgrade button is routed here; any other view id falls through with no action.
		switch(v.getId()) {
		case R.id.profile_button_upgrade:
			UpgradeAccountFragment fragment = new UpgradeAccountFragment();
			mainActivity.replaceFragment(fragment, ScreenEnum.UPGRADE_ACCOUNT, null,getString(R.string.upgrade_account_title));
		break;
		}
	}
	
}
