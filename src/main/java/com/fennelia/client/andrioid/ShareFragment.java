/*
 * Shows the user's referral link and lets them copy it or share it to Facebook, Twitter or SMS.
 * onCreateView fetches the link with a GET request, request id 0, whose URL ends with the app's
 * auth token. onSuccessRestCall puts the returned referralURL into textShare; an errorMessage
 * reply or an unparsable one shows a toast and goes back. Every share button reads textShare at
 * click time, so before the reply arrives it uses the layout's initial text. Facebook results come
 * back through onActivityResult to the CallbackManager registered in onCreate.
 */
package com.fennelia.client.andrioid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment implements
		View.OnClickListener, RestServiceCallback {

	private static final String TAG = "ShareFragment";

	/**
	 * onCreateView sets this fragment as its callback before making the only request.
	 */
	private RestServiceFunction restServiceFunction = new RestServiceFunction();

	private WOMApplication app;
	
	
	private MainActivity mainActivity;
	
	private TextView textShare;

	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These callbacks run only because onActivityResult forwards results to this manager.
		callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {              
                    	// Each outcome is only logged; errors are also sent to Crashlytics.
                    	Logger.log("TAG", "share to Facebook Success!");                    	
                    }

                    @Override
                    public void onCancel() {
                    	Logger.log("TAG", "share to Facebook cancelled!");  
                    	
                    }

                    @Override
                    public void onError(FacebookException error) {
                    	Crashlytics.logException(error);
                    	error.printStackTrace();
                    	Logger.log("TAG", "facebook " + String.format("Error: %s", error.getMessage()));                    	
                    }
                });
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "oncreateview");

		app = ((WOMApplication) getActivity().getApplication());
		// The cast requires the fragment to be hosted by MainActivity.
		mainActivity = (MainActivity) getActivity();
		restServiceFunction.setCallback(this);
		app.setScreen(ScreenEnum.SHARE);
		app.segmentIOTrack(getString(R.string.screen_share_the_love), null);

		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_share_and_safer_street_thanks, null);

		TextView textHeader = (TextView) mainLayout
				.findViewById(R.id.share_text_header);
		TextView textContent = (TextView) mainLayout
				.findViewById(R.id.share_text_content);
		textShare = (TextView) mainLayout
				.findViewById(R.id.share_text_url);
		Button textCopyShare = (Button) mainLayout
				.findViewById(R.id.share_text_copy_button);
		
		ImageView buttonShareFacebook = (ImageView) mainLayout
				.findViewById(R.id.button_share_facebook);
		ImageView buttonShareTwitter = (ImageView) mainLayout
				.findViewById(R.id.button_share_twitter);
		ImageView buttonShareMessage = (ImageView) mainLayout
				.findViewById(R.id.button_share_message);
		textCopyShare.setOnClickListener(this);
		buttonShareFacebook.setOnClickListener(this);
		buttonShareTwitter.setOnClickListener(this);
		buttonShareMessage.setOnClickListener(this);
		textHeader.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
				"ProximaNova-Bold.otf"));
		textContent.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
				"ProximaNova-Regular.otf"));
		textShare.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
				"ProximaNova-Regular.otf"));
		textCopyShare.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
				"ProximaNova-Regular.otf"));
		
		// call REST service
		showProgressDialog();
		// The progress dialog stays until onSuccessRestCall or onFailedRestCall hides it; request
		// id 0 sends the reply to case 0 there.
		restServiceFunction
				.callRestService(
						mainActivity.getApplicationContext(),
						RestServiceFunction.HTTP_METHOD_GET,
						getString(R.string.wom_rest_base_url)
								+ getString(R.string.rest_referral)
								+ app.getAuthToken(), null,
						0);
		
		return mainLayout;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_text_copy_button) {
			// The clipboard API is chosen by SDK level: the older text.ClipboardManager below
			// Honeycomb, and ClipData from Honeycomb on.
			int sdk = android.os.Build.VERSION.SDK_INT;
			
			app.segmentIOTrack(getString(R.string.screen_share_the_love), getString(R.string.screen_share_the_love_copy_url));
			if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
			    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
			    clipboard.setText(textShare.getText().toString());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
				android.content.ClipData clip = android.content.ClipData.newPlainText("text label",textShare.getText().toString());
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(mainActivity, getString(R.string.share_clipboard), Toast.LENGTH_SHORT).show();
			
						
		}else if (v.getId()==R.id.button_share_facebook){
			// When the share dialog cannot show link content, a toast tells the user instead.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				
				app.segmentIOTrack(
						getString(R.string.screen_share_the_love),
						getString(R.string.track_share_to_facebook)
						);
			    ShareLinkContent linkContent = new ShareLinkContent.Builder()
			            .setContentTitle(getString(R.string.share_facebook_prefix))
			            .setContentDescription(
			                    getString(R.string.share_facebook_detail))
			            .setContentUrl(Uri.parse(textShare.getText().toString()))
			            .build();

			    shareDialog.show(linkContent);
			} else {
				Toast.makeText(mainActivity, getString(R.string.event_share_facebook_not_installed), Toast.LENGTH_LONG).show();
			}
			
			
		}
		 else if (v.getId()==R.id.button_share_twitter){
			 app.segmentIOTrack(
						getString(R.string.screen_share_the_love),
						getString(R.string.track_share_to_twitter)
						);
		      // The link and text prefix go in as query parameters of the tweet intent URL, which
		      // ACTION_VIEW hands to any app that handles it.
		      String tweetUrl = "https://twitter.com/intent/tweet?text="+
		          getString(R.string.share_twitter_prefix)
		          +"&url="+ textShare.getText().toString();
		      Uri uri = Uri.parse(tweetUrl);
		      startActivity(new Intent(Intent.ACTION_VIEW, uri));
		  }
		 else if (v.getId()==R.id.button_share_message){
			 app.segmentIOTrack(
						getString(R.string.screen_share_the_love),
						getString(R.string.track_share_by_message)
						);
			 // An smsto: address with no number lets the messaging app ask for a recipient, while
			 // sms_body prefills the text.
			 Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse("smsto:"));
				sendIntent.putExtra("sms_body", getString(R.string.share_sms_prefix) +" "+ textShare.getText().toString());
				startActivity(sendIntent); 
		 }
		 
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.log(TAG, "share fragment Result ->" + requestCode + ", "
				+ resultCode);
		// Passes the Facebook dialog's result on so the callback registered in onCreate fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void onSuccessRestCall(String result, int requestId) {
		hideProgressDialog();
		switch (requestId) {
		case 0:
			// A null reply shows a generic error and keeps the screen open.
			if (result == null) {
				Toast.makeText(mainActivity,
						getString(R.string.error_common),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The raw reply is searched for "errorMessage"; if found, that message is
					// shown and the fragment goes back. Otherwise referralURL must be present, or
					// getString throws into the catch below.
					if (result.contains("errorMessage")) {
						Toast.makeText(mainActivity,
								jsonObject.getString("errorMessage"),
								Toast.LENGTH_LONG).show();
						mainActivity.onBackPressed();
						return;
					} else {
						textShare.setText(jsonObject.getString("referralURL"));
					}
				} catch (JSONException e) {					
					// Unparsable JSON or a missing referralURL also shows a generic error and goes
					// back.
					e.printStackTrace();
					Toast.makeText(mainActivity,
							getString(R.string.error_common), Toast.LENGTH_LONG)
							.show();
					mainActivity.onBackPressed();
					return;
				}
			}
			break;

		default:
			break;
		}
	}

	public void onFailedRestCall(String result, int requestId) {
		hideProgressDialog();
		switch (requestId) {
		case 0:
			// A failed call only shows a toast; the screen stays open with the layout's initial
			// link text.
			Toast.makeText(mainActivity,
					getString(R.string.error_common),
					Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
}
}
