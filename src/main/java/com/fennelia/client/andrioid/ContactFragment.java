/*
 * Shows a form for one contact's name, email and mobile number, either empty for a new contact
 * (argument "position" is -1) or filled from the app's contact list at that position. A new
 * contact can be filled from the device address book: the chosen contact's phone and email rows
 * are read, and when several exist, chooser dialogs run phone first, then email. Phone numbers are
 * parsed with libphonenumber to split off the country code, which together with the country picker
 * sets mSelectedCountry. submitContactRequest validates the fields and sends POST, PUT or DELETE
 * through restServiceFunction. Replies come back with request id 1 to onSuccessRestCall, which
 * stores the returned list and navigates away, or to onFailedRestCall, which shows an error and
 * goes back.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RestServiceCallback, so every REST reply for this screen, whatever the HTTP
 * method, arrives in the two callback methods below keyed by request id.
 */
public class ContactFragment extends BaseFragment implements RestServiceCallback {
	private final static String TAG = "ContactFragment";

	private WOMApplication app;
	private EditText textName, textEmail, textMobileNumber;
	/**
	 * position is the index into app.getContactList() of the contact being edited, or -1 when
	 * adding a new one; it decides POST versus PUT on submit.
	 */
	private int position, countryValue;

	/**
	 * Request code passed to startActivityForResult; onActivityResult handles only results
	 * carrying this code.
	 */
	private final int CONTACT_PICKER_RESULT = 3;
	private TextView textCountryCode, textAlertHeader, textAlertSms,
			textAlertEmail, textAlertApp;
	private MainActivity mainActivity;
	private Button buttonDone;
	private Dialog dialogCountryPop;
	private ContactVO contactVO;
	/**
	 * Country sent with the contact; set from the user's country, the stored contact, the picker
	 * or a parsed phone number, whichever ran last.
	 */
	private Country mSelectedCountry;
	/**
	 * Chooser dialogs for a picked contact with several numbers or emails; the email dialog is
	 * built first but held here until the phone choice is done, and each is nulled once used.
	 */
	private AlertDialog mPhoneNumbersDialog,mEmailsDialog;
	private RestServiceFunction restServiceFunction = new RestServiceFunction();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the application is WOMApplication and the host activity is MainActivity; any
		// other type throws ClassCastException here.
		app = (WOMApplication) getActivity().getApplication();
		mainActivity = (MainActivity) getActivity();
		// Registers this fragment to receive the results of every call made through
		// restServiceFunction.
		restServiceFunction.setCallback(this);
	}

	private View.OnClickListener mCountryCodeOnclickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "oncreateview");
		// One listener is shared by the arrow icon and the country code text, so tapping either
		// opens the country picker.
		mCountryCodeOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryDialog();
			}
		};

		ScrollView layout = (ScrollView) inflater.inflate(
				R.layout.fragment_contact, null);

		textName = (EditText) layout.findViewById(R.id.contact_det_name);

		textMobileNumber = (EditText) layout
				.findViewById(R.id.contact_det_mobile_number);
		textEmail = (EditText) layout.findViewById(R.id.contact_det_email);

		textCountryCode = (TextView) layout
				.findViewById(R.id.contact_det_country_code);

		textAlertHeader = (TextView) layout.findViewById(R.id.contact_name);
		textAlertSms = (TextView) layout.findViewById(R.id.contact_det_sms_txt);

		textAlertEmail = (TextView) layout
				.findViewById(R.id.contact_det_email_txt);

		textAlertApp = (TextView) layout.findViewById(R.id.contact_det_app_txt);

		// A balance of -1 switches the SMS indicator to its gray icon and gray text; any other
		// value keeps the layout's default look.
		if (app.getSmsBalance() == -1) {
			Drawable imgBtn = ContextCompat.getDrawable(mainActivity,
					R.drawable.safety_lvl_contact_sms_gray);

			textAlertSms.setCompoundDrawablesWithIntrinsicBounds(null, imgBtn,
					null, null);
			textAlertSms.setTextColor(getResources().getColor(
					R.color.contact_detail_txt_grey));
		}

		ImageView arrowDownImage = (ImageView) layout
				.findViewById(R.id.arrow_down_icon);
		arrowDownImage.setOnClickListener(mCountryCodeOnclickListener);

		textCountryCode.setOnClickListener(mCountryCodeOnclickListener);

		app.setScreen(ScreenEnum.CONTACT);

		Bundle bundle = getArguments();
		// A missing "position" entry falls back to -1, the same as adding a new contact.
		position = bundle.getInt("position", -1);
		if (position == -1) {
			// For a new contact the import offer appears right away and the country code defaults
			// to the user's own country, shown as "+" plus its phone code.
			showImportContactDialog();

			mSelectedCountry = app.getUserCountry();
			setCountryCodeText(mSelectedCountry.getPhoneCode());
		} else {
			// Editing copies the stored contact's fields into the form; mSelectedCountry is
			// rebuilt from its stored country and phone code so an unchanged edit resubmits the
			// same country.
			contactVO = app.getContactList().get(position);
			String countryCode = contactVO.mobileCountry;
			String phoneCode = contactVO.mobileCountryCode;
			mSelectedCountry = new Country(countryCode, phoneCode, "");

			textName.setText(contactVO.name);
			textMobileNumber.setText(contactVO.mobileNumber);
			textEmail.setText(contactVO.emailAddr);
			// remove + sign before phone code
			textCountryCode.setText(phoneCode);

			// Contacts not marked as network contacts get the animated alert icon on the app
			// indicator, started at once, with green text.
			if (!contactVO.networkContact) {
				Drawable imgBtn = ContextCompat.getDrawable(mainActivity,
						R.drawable.alert_contact_animation_drawable);

				textAlertApp.setCompoundDrawablesWithIntrinsicBounds(null,
						imgBtn, null, null);

				// getCompoundDrawables returns left, top, right, bottom, so index 1 is the top
				// drawable set just above.
				AnimationDrawable frameAnimation = (AnimationDrawable) textAlertApp
						.getCompoundDrawables()[1];
				frameAnimation.start();

				textAlertApp.setTextColor(getResources().getColor(
						R.color.contact_detail_txt_green));
			}
		}

		// With no contact list held by the app, the user is sent back to the home screen with the
		// menu; otherwise the form's fonts are applied.
		if (app.getContactList() == null) {
			mainActivity.popToHomeScreenThenShowMenu();
		} else {
			textName.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Light.otf"));
			textMobileNumber.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Light.otf"));
			textEmail.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Light.otf"));
			textCountryCode.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Light.otf"));
			textAlertHeader.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Light.otf"));
			textAlertSms.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Semibold.otf"));
			textAlertEmail.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Semibold.otf"));
			textAlertApp.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
					"ProximaNova-Semibold.otf"));
		}

		return layout;

	}

	private void showCountryDialog() {
		// The picker comes from the application; a new listener is set on each open so this
		// fragment receives the choice.
		final CountryPicker picker = app.getCountryPicker();
		picker.show(getFragmentManager(), "COUNTRY_PICKER");

		picker.setListener(new CountryPickerListener() {
			@Override
			public void onSelectCountry(Country selectedCountry) {
				// A choice dismisses the picker and updates both mSelectedCountry and the shown
				// code, e.g. phone code "47" displays as "+47".
				picker.dismiss();
				mSelectedCountry = selectedCountry;
				setCountryCodeText(mSelectedCountry.getPhoneCode());
			}
		});
	}

	private void setCountryCodeText(String countryCode) {
		textCountryCode.setText("+" + countryCode);
	}

	/**
	 * isDelete sends HTTP_METHOD_DELETE for the current contactVO, so it is valid only while
	 * editing an existing contact. Otherwise the fields are checked in order: name, email
	 * presence, email format, country code, mobile number. The first failure shows a message and
	 * nothing is sent.
	 */
	public void submitContactRequest(boolean isDelete) {

		if (isDelete) {
			showProgressDialog();
			// The DELETE URL ends in "/" plus the contact id, while POST and PUT below carry the
			// id inside the JSON body instead.
			restServiceFunction.callRestService(
					mainActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_DELETE,
					getString(R.string.wom_rest_base_url)
							+ getString(R.string.rest_contact)
							+ app.getUserPrefs().getString("AUTH_TOKEN", null) + "/"
							+ contactVO.contactId, null, 1);

		} else {
			String nameString = textName.getText().toString().trim();
			// Trimming first means a name of only spaces counts as missing.
			if (nameString.length() == 0) {
				showAlertMessage(getString(R.string.dialog_missing_contact_name));
			} else {

				String emailString = textEmail.getText().toString().trim();
				if (emailString.length() == 0) {
					showAlertMessage(getString(R.string.dialog_missing_contact_email));
				} else {

					if (checkEmail(emailString)) {

						// setCountryCodeText writes "+" followed by the phone code, so more than
						// one character means a code is present: "+47" has length 3 and passes, a
						// bare "+" has length 1 and fails.
						if (textCountryCode.getText().toString().length() > 1) {

							String mobileNumberString = textMobileNumber.getText()
									.toString().trim();
							if (mobileNumberString.length() == 0) {
								showAlertMessage(getString(R.string.dialog_misisng_contact_mobile_number));
							} else {
								// The progress dialog shown here is hidden again in
								// onSuccessRestCall or onFailedRestCall.
								showProgressDialog();
								// New contacts are sent with id -1 and HTTP_METHOD_POST; edits are
								// sent with the stored contactId and HTTP_METHOD_PUT. All of them share
								// callback id 1.
								if (position == -1) {

									// The contact's country goes out as mSelectedCountry's country
									// code, not the phone code shown on screen.
									JSONObject jsonObject = RESTRequestBodyFactory
											.getContactJSON(
													-1,
													nameString,
													emailString,
													mSelectedCountry
															.getCountryCode(),
													mobileNumberString, "");

									restServiceFunction
											.callRestService(
													mainActivity
															.getApplicationContext(),
													RestServiceFunction.HTTP_METHOD_POST,
													getString(R.string.wom_rest_base_url)
															+ getString(R.string.rest_contact)
															+ app.getUserPrefs().getString(
																	"AUTH_TOKEN", null),
													jsonObject, 1);
									// Only new contacts added after coming from the safety level
									// screen are tracked, and the event is sent when the request
									// starts, before the server answers.
									if (app.getPrevScreen() == ScreenEnum.SAFETY_LVL) {
										app.segmentIOTrack(null,
												getString(R.string.track_add_a_new_contact));
									}

								} else {

									JSONObject jsonObject = RESTRequestBodyFactory
											.getContactJSON(
													contactVO.contactId,
													nameString,
													emailString,
													mSelectedCountry
															.getCountryCode(),
													mobileNumberString, "");

									restServiceFunction
											.callRestService(
													mainActivity
															.getApplicationContext(),
													RestServiceFunction.HTTP_METHOD_PUT,
													getString(R.string.wom_rest_base_url)
															+ getString(R.string.rest_contact)
															+ app.getUserPrefs().getString(
																	"AUTH_TOKEN", null),
													jsonObject, 1);
								}
							}

						} else {
							showAlertMessage(getString(R.string.dialog_missing_country_code));
						}
					} else {

						// A non-empty address that fails checkEmail gets the same missing-email
						// message as an empty one.
						showAlertMessage(getString(R.string.dialog_missing_contact_email));
					}
				}
			}
		}

	}

	private void showAlertMessage(String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mainActivity);
		// Not cancelable, so only the OK button, which adds no action of its own, closes the
		// alert.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialogBuilder.create().show();

	}

	private boolean checkEmail(String inputMail) {

		Pattern pattern;

		final String ValidateEmail = "^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$";
		pattern = Pattern.compile(ValidateEmail);

		return pattern.matcher(inputMail).matches();
	}

	private void showImportContactDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mainActivity);
		// Yes opens the system contact picker; No only closes the dialog and leaves the form
		// empty.
		alertDialogBuilder.setMessage(R.string.dialog_import_contact_msg);
		alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doLaunchContactPicker();
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialogBuilder.create().show();
	}

	public void doLaunchContactPicker() {

		// ACTION_PICK on the Contacts table returns a Uri whose last path segment is the chosen
		// contact's id, which onActivityResult uses for both of its queries.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.log(TAG, "activity result");
		// A cancelled pick arrives with a non-OK code and only logs a warning, leaving the form
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case CONTACT_PICKER_RESULT:

				Cursor phoneCursor = null;
				Cursor emailCursor = null;

				String contactName = "";
				try {
					Uri result = data.getData();
					Logger.verbose(TAG, "Got a contact result: "
							+ result.toString());

					// get the contact id from the Uri
					String id = result.getLastPathSegment();
					// query only by id
					phoneCursor = getActivity()
							.getContentResolver()
							.query(CommonDataKinds.Phone.CONTENT_URI, null,
									CommonDataKinds.Phone.CONTACT_ID + "=?",
									new String[] { id }, null);
					// Numbers and labels are appended together, so index i in both lists refers to
					// the same row; the chooser maps the clicked index back into phoneNumbers.
					final ArrayList<String> phoneNumbers = new ArrayList<String>();
					final ArrayList<String> phoneLabels = new ArrayList<String>();

					int phoneType;
					int emailType;
					String customLabel;

					while (phoneCursor.moveToNext()) {
						String number = phoneCursor
								.getString(phoneCursor
										.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));
						// The name is taken from each phone row, so it ends as the last row's
						// display name; a contact with no phone rows keeps the empty name.
						contactName = phoneCursor
								.getString(phoneCursor
										.getColumnIndexOrThrow(CommonDataKinds.Phone.DISPLAY_NAME));
						phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
						customLabel = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.LABEL));
						String phoneLabel = (String) Phone.getTypeLabel(getResources(), phoneType, customLabel);
						phoneNumbers.add(number);
						phoneLabels.add(phoneLabel);
					}

					// query only by id
					emailCursor = getActivity()
							.getContentResolver()
							.query(CommonDataKinds.Email.CONTENT_URI, null,
									CommonDataKinds.Email.CONTACT_ID + "=?",
									new String[] { id }, null);
					final ArrayList<String> emails = new ArrayList<String>();
					final ArrayList<String> emailLabels = new ArrayList<String>();

					// Email addresses are gathered the same way into parallel address and label
					// lists.
					while (emailCursor.moveToNext()) {
						String emailAddress = emailCursor
								.getString(emailCursor
										.getColumnIndexOrThrow(CommonDataKinds.Email.DATA));
						emailType = emailCursor.getInt(phoneCursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
						customLabel = emailCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.LABEL));
						String emailLabel = (String) Email.getTypeLabel(getResources(), emailType, customLabel);
						emails.add(emailAddress);
						emailLabels.add(emailLabel);
					}

					// Emails are handled before phones so that mEmailsDialog is already built or
					// cleared when the phone branch decides whether to show it.
					if (emails.size() > 1) {
						createEmailChooserDialog(contactName, emails,
								emailLabels);
					} else {
						mEmailsDialog = null;
						// Zero or one address is set directly; an empty list clears the email
						// field.
						setEmail(emails.isEmpty() ? "" : emails.get(0));
					}

					// With several numbers the phone chooser shows now and opens the held email
					// chooser after a pick; with zero or one number the email chooser, if built,
					// is shown immediately.
					if (phoneNumbers.size() > 1) {
						showPhoneNumberChooserDialog(contactName,
								phoneNumbers, phoneLabels);
					} else {
						setPhoneNumber(phoneNumbers.isEmpty() ? "" : phoneNumbers
								.get(0));
						if(mEmailsDialog != null){
							mEmailsDialog.show();
						}
					}
				} catch (Exception e) {
					// Any exception here, such as one from a null Intent or a failed query, is
					// logged and not rethrown; the finally block still runs.
					Logger.error(TAG, "Failed to get data", e);
				} finally {

					if (emailCursor != null) {
						emailCursor.close();
					}
					if (phoneCursor != null) {
						phoneCursor.close();
					}
					// Runs even after an exception, so the name field is overwritten every time
					// this case runs, possibly with the empty string.
					setContactName(contactName);
				}

				break;
			}
		} else {
			Logger.log(TAG, "Warning: activity result not ok");
		}
	}

	public void showPhoneNumberChooserDialog(final String title,
			final List<String> phoneNumbers, final List<String> phoneLabels) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(title);

		final DialogInterface.OnClickListener buttonsListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked row's index, matching phoneNumbers because the adapter was
				// built from the same list in the same order.
				setPhoneNumber(phoneNumbers.get(which));
				mPhoneNumbersDialog.dismiss();
				mPhoneNumbersDialog = null;
				if(mEmailsDialog != null){
					mEmailsDialog.show();
				}

			}
		};
		ListAdapter adapter = new TwoLinesListAdapter(getActivity(),
				phoneNumbers.toArray(), phoneLabels.toArray());
		
		// -1 leaves no row preselected; a single tap selects a row and triggers the listener.
		builder.setSingleChoiceItems(adapter, -1, buttonsListener);

		mPhoneNumbersDialog = builder.create();
		mPhoneNumbersDialog.show();

	}

	public void createEmailChooserDialog(final String title,
			final List<String> emails, final List<String> emailLabels) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(title);

		final DialogInterface.OnClickListener buttonsListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setEmail(emails.get(which));
				mEmailsDialog.dismiss();
				mEmailsDialog = null;
			}
		};

		ListAdapter adapter = new TwoLinesListAdapter(getActivity(),
				emails.toArray(),emailLabels.toArray()
				);
		
		builder.setSingleChoiceItems(adapter, -1, buttonsListener);

		// shown later, after the phone number has been chosen
		mEmailsDialog = builder.create();

	}

	private void setContactName(String phoneName) {

		textName.setText(phoneName);
	}

	private void setPhoneNumber(String phoneNumber) {
		// Null and empty both leave the field set to that same value, with no parsing and no
		// change to the selected country.
		if (phoneNumber == null || phoneNumber.length() <= 0) {
			if (phoneNumber != null && phoneNumber.length() == 0) {
				textMobileNumber.setText("");
			} else {
				textMobileNumber.setText(phoneNumber);
			}
		} else {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber parsedPhoneNumber = null;
			try {
				// phone numbers with '+' sign include country code prefix so
				// set region string to "" to keep it's country code
				if (phoneNumber.startsWith("+")) {
					parsedPhoneNumber = phoneUtil.parse(phoneNumber, "");
				} else{
					// Numbers without "+" are read as local to app.getCountryISO(), so a
					// national-format number gets that region's country code.
					parsedPhoneNumber = phoneUtil.parse(phoneNumber, app.getCountryISO());
				}
			} catch (NumberParseException e) {
				// On a parse failure parsedPhoneNumber stays null, and the raw text is kept below.
				Logger.log(TAG,
						"NumberParseException was thrown: " + e.toString());
			}

			if (parsedPhoneNumber != null) {
				// example: +1: US, CA; +44: GB; +47: NO; +7: RU; +39: IT...
				String phoneCode = String.valueOf(parsedPhoneNumber
						.getCountryCode());
				// Parsing overrides the chosen country: a number starting "+44" yields phone code
				// "44", the box shows "+44", and the number field receives only the national
				// digits.
				mSelectedCountry = new Country(phoneUtil
						.getRegionCodeForNumber(parsedPhoneNumber), phoneCode,
						"");
				setCountryCodeText(phoneCode);

				// getNationalNumber is a long, so the field gets digits only, without spaces,
				// dashes or the country prefix.
				textMobileNumber.setText(String.valueOf(parsedPhoneNumber
						.getNationalNumber()));
			} else {
				textMobileNumber.setText(phoneNumber);
			}
		}
	}

	private void setEmail(String email) {
		if (email == null || email.length() == 0) {
			textEmail.setText("");
		} else {
			textEmail.setText(email);
		}
	}

	@Override
	public void onSuccessRestCall(String result, int requestId) {

		// The progress dialog opened by submitContactRequest is closed before any result handling.
		hideProgressDialog();
		switch (requestId) {
		case 1:

			// A null body counts as an error even though the call reported success.
			if (result == null) {
				Toast.makeText(mainActivity,
						getString(R.string.error_common), Toast.LENGTH_LONG)
						.show();

			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// A body containing the text "errorMessage" is treated as a server error; if
					// that key is absent from the parsed object, getString throws and the catch
					// shows the common error toast.
					if (result.contains("errorMessage")) {
						Toast.makeText(mainActivity,
								jsonObject.getString("errorMessage"),
								Toast.LENGTH_LONG).show();
					} else {
						// The reply is handed to the app to store and sort, and the checks that
						// follow read the list it now holds.
						app.storeAndSortContactListByContactId(jsonObject);
						boolean canShowAddPhoneNumberDialog = app
								.getUserPrefs().getBoolean(
										"CAN_SHOW_ADD_PHONE_NUMBER_DIALOG",
										true);
						// The prompt to add the user's own number is shown at most once, because
						// the flag is saved as false before the dialog opens. It uses the name of
						// the last contact in the newly stored list, so it waits while the list is
						// empty.
						if (app.getI18nMobileNumber() == null
								&& canShowAddPhoneNumberDialog && !app.getContactList().isEmpty()) {
							app.getUserPrefs()
									.edit()
									.putBoolean(
											"CAN_SHOW_ADD_PHONE_NUMBER_DIALOG",
											false).commit();
							showAddPhoneNumberDialog(app.getContactList()
									.get(app.getContactList().size() - 1).name);
						}

						// Coming from the empty-contact or main screen, the list screen replaces
						// this one; from any other screen the user simply returns to the previous
						// screen.
						if (ScreenEnum.EMPTY_CONTACT.equals(app
								.getPrevScreen())
								|| ScreenEnum.MAIN.equals(app.getPrevScreen())) {

							mainActivity
									.replaceFragment(
											new ContactListFragment(),
											ScreenEnum.CONTACT_LIST,
											null,
											getResources().getString(
													R.string.safety_lvl_title));

						} else {
							mainActivity.onBackPressed();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mainActivity,
							getString(R.string.error_common), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		default:
		}
	}

	private void showAddPhoneNumberDialog(String emergencyContactName) {

		android.support.v4.app.DialogFragment newFragment = AddPhoneNumberDialogFragment
				.newInstance(emergencyContactName);
		newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Not cancelable and without a title, so the dialog's own controls must close it; the
		// ADD_PHONE_NUMBER name serves as its fragment tag.
		newFragment.setCancelable(false);
		newFragment.show(getFragmentManager(), ScreenEnum.ADD_PHONE_NUMBER
				.name());

	}

	@Override
	public void onFailedRestCall(String result, int requestId) {
		hideProgressDialog();
		switch (requestId) {
		// Add, edit and delete all use request id 1.
		case 1:
			// Every failure for add, edit or delete shows the common error and then goes back from
			// this screen.
			Logger.log(TAG, "result " + result);
			Toast.makeText(mainActivity, getString(R.string.error_common),
					Toast.LENGTH_LONG).show();

			mainActivity.onBackPressed();
			break;
		default:
		}
	}

}
