/*
 * Builds the bodies of the app's REST requests from plain values, Android Location objects, map
 * LatLng points and Place records, either as a HashMap<String, Object> or as an org.json
 * JSONObject. The string constants are the JSON key names; the builders use many of them, and
 * others are not referenced by any method here. Two private helpers turn a Location into a nested
 * latitude/longitude/accuracy object, one for each body style. Every JSONObject builder catches
 * JSONException, prints the stack trace and returns whatever was filled in before the failure, so
 * callers never see that exception. No state is shared between calls, apart from
 * getResetPasswordJSON, which adds keys to a map that the caller passes in.
 */
package com.fennelia.client.andrioid.util;

import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.fennelia.client.andrioid.model.Place;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static constants and static methods, so it is never instantiated, and each call builds
 * a fresh body.
 */
public class RESTRequestBodyFactory {

	/**
	 * These three keys make up every location object built here, whether nested under LOCATION or
	 * placed flat at the top level of a body.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ACCURACY = "accuracy";
	public static final String EMAIL_ADDR = "emailAddr";
	public static final String MESSAGE = "message";
	public static final String AUTH_TOKEN = "authToken";
	public static final String LOCATION = "location";
	public static final String PASSWORD = "password";
	public static final String MOBILE_COUNTRY = "mobileCountry";
	public static final String MOBILE_NUMBER = "mobileNumber";
	public static final String NAME = "name";
	public static final String PICTURE_STREAM = "pictureStream";
	public static final String RELATIONSHIP = "relationship";
	public static final String CONTACT_ID = "contactId";
	/**
	 * Used by getExtendEventJSON and getTrialEventJSON, while getRegisterEventJSON sends its
	 * length under DURATION_IN_SECOND instead.
	 */
	public static final String DURATION = "duration";
	public static final String EVENT_ID = "eventId";
	public static final String EVENT_TYPE = "eventType";
	public static final String DURATION_IN_SECOND = "durationInSecond";
	public static final String NETWORK_CONTACT = "networkContact";
	public static final String ZONE_ID = "zoneId";
	public static final String ZONE_NAME = "zoneName";
	public static final String ZONE_ADDRESS = "zoneAddress";
	public static final String AUTO_CONFIRM_SAFETY = "autoConfirmSafety";
	public static final String ALERT = "alert";
	public static final String LANG_CODE = "langCode";
	public static final String NOTIFY = "notify";
	public static final String SNS_ID = "snsId";
	public static final String SNS_NAME = "snsName";
	public static final String ACTION = "action";
	public static final String DEVICE = "device";
	public static final String SNS_LIST = "snsList";
	/**
	 * getFacebookVerifyJSON joins this prefix directly to Build.MODEL and Build.VERSION.RELEASE
	 * with no separator in between.
	 */
	public static final String DATA_ANDROID = "android-";

	public static final String PACKAGE_NAME_KEY = "packageName";
	public static final String BILLING_PKG_LIST_KEY = "billingPackages";
	public static final String GOOGLE_IN_APP_RECEIPT = "googleInAppReceipt";

	public static final String SERVER_MESSAGE_KEY = "serverMessage";
	public static final String MAX_CONTACT_ALLOWS_KEY = "maxContactAllows";
	public static final String ENABLE_EMERGENCY_WITH_VOICE_KEY = "enableEmergencyWithVoice";
	public static final String ENABLE_EMERGENCY_WITH_SHAKE_KEY = "enableEmergencyWithShake";
	public static final String NICK_NAME_KEY = "nickName";
	public static final String ACCESS_RIGTH_KEY = "accessRight";
	public static final String SUBSCRIPTION_PKG_KEY = "subscription";

	public static final String ANDROID = "ANDROID";
	public static final String ANDROID_CAMEL_CASE = "Android";
	public static final String SNS_ADDITIONAL_CONFIG = "snsAdditionalConfig";
	/**
	 * Snake case, unlike the other keys, because it goes inside the SNS_ADDITIONAL_CONFIG map
	 * rather than at the top level.
	 */
	public static final String SNS_ACCESS_TOKEN = "access_token";
	public static final String GOOGLE_PLACES = "googlePlaces";
	public static final String FORMATTED_ADDRESS = "formatted_address";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String NOTE = "note";
	public static final String CRIME_TYPE = "crimeType";
	public static final String CRIME_PIC = "crimePic";
	public static final String I18N_MOBILE_NUMBER = "i18nMobileNumber";
	public static final String MOBILE_COUNTRY_CODE = "mobileCountryCode";
	public static final String TIME_RANGE = "timeRange";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	/**
	 * Written alongside CITY, STATE and COUNTRY whenever a Place is turned into an address.
	 */
	public static final String POST_CODE = "postcode";;
	public static final String USER_ID = "userid";
	public static final String STREET_NAME = "streetName";
	public static final String UPDATED_SINCE = "updated_since";
	public static final String USER_RATING = "userRating";
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String CRIME_REPORT_LIST = "crimeReportLIST";
	public static final String CRIME_PIC_URL = "crimePicURL";
	public static final String CRIME_TIME_ZONE = "crimeTimeZone";
	public static final String CRIME_REPORT_TIME = "crimeReportTime";
	
	//Crime Report
	public static final String	CRIME_ZONE_LIST = "crimeZoneList";
	public static final String	CRIME_ZONE_NAME = "crimeZoneName";
	public static final String	CRIME_ZONE_COUNTRY = "crimeZoneCountry";
	public static final String	CRIME_ZONE_CITY = "crimeZoneCity";
	public static final String	CRIME_ZONE_RADIUS = "crimeZoneRadius";
	public static final String	CRIME_ZONE_DISTANCE_IN_KM = "crimeZoneDistanceInKM";

	public static final String PROMO_CODE = "promoCode";
	public static final String REFTOKEN = "reftoken";
	public static final String MOBILE_VERIFY_PIN = "mobileVerifyPin";

	//User Account
	public static final String PASSWORD_RESET_PIN = "passwordResetPin";
	public static final String NEW_PASSWORD  = "newPassword";
	public static final String CURRENT_PASSWORD  = "currentPassword";

	public static final String PRICING_PACKAGES  = "pricingPackages";
	/**
	 * The key string is "iosLowestMonthlyPrice", not what the constant name implies.
	 */
	public static final String LOWEST_PRICE  = "iosLowestMonthlyPrice";

	// Referral Network
	public static final String REFERRAL_LIST  = "referralList";
	public static final String USER_LATEST_EVENT  = "userLatestEvent";
	public static final String REFERRAL_URL  = "referralURL";
	public static final String TOTAL_EVENT_REGISTERED  = "totalEventRegistered";

	public static final String INSTALL_COUNT  = "installCount";
	public static final String REGISTER_COUNT  = "registerCount";
	public static final String REQUEST_COUNT  = "requestCount";
	public static final String EVENT_CREDIT_BALANCE  = "eventCreditBalance";
	public static final String SMS_CREDIT_BALANCE  = "smsCreditBalance";
	public static final String REWARD_BILLING_PACKAGE  = "rewardBillingPackage";
	public static final String REWARD_IN_DAYS  = "rewardInDays";
	public static final String REWARD_SMS  = "rewardSMS";
	public static final String REWARD = "reward";
	/**
	 * Holds the same string as COUNTRY, so in one JSON object the two keys refer to the same
	 * entry.
	 */
	public static final String COUNTRY_KEY = "country";
	public static final String MARKETING_TEXT = "marketingText";
	public static final String USER_REQUESTED = "userRequested";

	//User Details - Account Level Details
	public static final String CONTACT_LIST  = "contactList";
	public static final String EVENT_LIST  = "eventList";
	public static final String SAFE_ZONE_LIST  = "safeZoneList";
	public static final String CONTACT_EVENT_LIST  = "contactEventList";
	public static final String BILL_PKG_DAY_REMAINING="billPkgDayRemaining";
	public static final String TRIAL_PKG_ACTIVATED="trialPkgActivated";
	public static final String TRIAL_PKG_ACTIVATED_AT="trialPkgActivatedAt";
	public static final String TRIAL_PKG_MARKETING_TEXT="trialPkgMarketingText";
	public static final String VALID_ACCT="validAcct";
	/**
	 * The key string is "packageExpiredAt", which differs from the constant name.
	 */
	public static final String BILL_EXPIRED_AT="packageExpiredAt";
	public static final String BILL_PKG_TYPE="billPkgType";
	public static final String PREMIUM_BILL_PKG_CONFIG="premiumBillPkgConfig";
	public static final String	ENABLE_EVENT_REG_WITH_VOICE = "enableEventRegWithVoice";
	public static final String	ENABLE_EVENT_REG_WITH_PICTURE = "enableEventRegWithPicture";
	public static final String ENABLE_EMERGENCY_WITH_SHAKE_VIDEO="enableEmergencyWithShakeVideo";
	public static final String SERVER_VERSION = "serverVersion";
	public static final String CLIENT_VERSION = "clientVersion";
	public static final String MAX_EVENT_DURATION = "maxEventDuration";
	public static final String MAX_EVENT_HISTROY = "maxEventHistory";

	//Safety Rating
	public static final String ADDRESS = "address";
	public static final String SAFETY_LVL = "safetyLevel";
	public static final String SAFETY_LVL_LIST = "safetyLevelList";
	public static final String SAFETY_LVL_NAME = "safetyLevelName";
	public static final String SAFETY_LVL_PERCENTAGE = "safetyLevelPercentage";
	public static final String SAFETY_LVL_DESC = "safetyLevelDescription";
	public static final String SAFETY_LVL_WEIGHT = "safetyLevelWeight";
	public static final String SAFETY_LVL_ENABLE = "safetyLevelEnable";
	public static final String SAFETY_LVL_ACTION = "safetyLevelAction";
	// Facebook integration
	public static final String FACEBOOK_CONNECTED="facebookConnected";
	public static final String FACEBOOK_NOTIFY="facebookNotify";
	public static final String USER_SNS_CONFIG="userSNSConfig";
	
	public static final String NOTIFY_CONTACT = "notifyContact";

	public static final String PROMOTE_HEADER = "promoteHeader";
	public static final String PROMOTE_TITLE = "promoteTitle";
	public static final String PROMOTE_BULLETS = "promoteBullets";
	public static final String PROMOTE_CALL_TO_ACTION_TEXT = "promoteCallToActionText";
	public static final String PROMOTION = "promotion";
	public static final String CALL_TO_ACTION_TEXT = "callToActionText";
	public static final String TABLE_HEADER_1 = "tableHeader1";
	public static final String TABLE_COL_1 = "tableCol1";
	public static final String TABLE_HEADER_2 = "tableHeader2";
	public static final String TABLE_COL_2 = "tableCol2";
	public static final String PROMOTE_CODE = "promoteCode";

	// Billing Package List
	public static final String ANDROID_PRICE_1="androidPrice1";
	public static final String ANDROID_PRICE_2="androidPrice2";
	public static final String ANDROID_PRICE_PKG_1="androidPricePkg1";
	public static final String ANDROID_PRICE_PKG_2="androidPricePkg2";
	public static final String ANDROID_MONTH_1="androidMonth1";
	public static final String ANDROID_MONTH_2="androidMonth2";
	
	public static final String ANALYTICS_IDS = "analyticsIds";
	
	public static final String FREEMIUM_TITLE = "freemiumTitle";
	public static final String FREEMIUM_COMPARE_TABLE = "freemiumCompareTable";
	public static final String FREEMIUM_CALL_TO_ACTION_TEXT = "freemiumCallToActionText";
	public static final String FREEMIUM_HEAEDER = "freemiumHeader";
	public static final String ONE_TIME_OFFER_MONTH = "oneTimeOfferMonth";
	public static final String ONE_TIME_OFFER_PRICE = "oneTimeOfferPrice";
	public static final String ONE_TIME_OFFER_ANDROID_PKG = "oneTimeOfferAndroidPkg";

	public static final String CLICK_COUNT = "clickCount";
	public static final String CREATED_BY = "createdBy";
	public static final String DESCRIPTION = "description";
	public static final String EVENT_START_TIME = "eventStartTime";
	public static final String FEATURES = "features";
	public static final String FRIEND_NAME = "friendName";
	public static final String PACKAGE_CODE = "packageCode";
	public static final String PARSE_DATA = "com.parse.Data";
	public static final String PLACE_NAME = "placeName";
	public static final String TITLE = "title";

	/**
	 * Identifies the user either by email or by phone, never by both. A null email selects the
	 * phone pair, so getLoginRequestBody(null, c, n, p) gives the three keys mobileCountry,
	 * mobileNumber and password. An empty but non-null email still takes the email branch.
	 */
	public static Map<String, Object> getLoginRequestBody(String emailAddr,
			String mobileCountry, String mobileNumber, String password) {

		// The literal keys here hold the same strings as MOBILE_COUNTRY, MOBILE_NUMBER, EMAIL_ADDR
		// and PASSWORD.
		Map<String, Object> requestBodyMap = new HashMap<String, Object>();
		if (emailAddr == null) {
			requestBodyMap.put("mobileCountry", mobileCountry);
			requestBodyMap.put("mobileNumber", mobileNumber);
		} else {
			requestBodyMap.put("emailAddr", emailAddr);
		}
		// The password is added on both branches, even when it is null, because HashMap stores
		// null values.
		requestBodyMap.put("password", password);
		return requestBodyMap;
	}

	public static Map<String, Object> getSignUpRequestBody(String email,
			String password, String name, Location location) {

		Map<String, Object> requestBodyMap = new HashMap<String, Object>();
		requestBodyMap.put("emailAddr", email);
		requestBodyMap.put("password", password);
		requestBodyMap.put("name", name);
		// Sends the language of the device's default locale, for example "en" for an English
		// locale, not the whole locale tag.
		requestBodyMap.put("langCode", Locale.getDefault().getLanguage());
		// A null location leaves the "location" key out completely, rather than sending it with a
		// null value.
		if (location != null) {
			requestBodyMap.put("location", convertLocationToMap(location));
		}

		return requestBodyMap;
	}

	public static Map<String, Object> getUserDetailsRequestBody(
			Location location) {

		// Returns an empty map when the location is null, so the body can carry no keys at all.
		Map<String, Object> jobj = new HashMap<String, Object>();
		if (location != null) {
			jobj.put("location", convertLocationToMap(location));
		}
		return jobj;
	}

	public static Map<String, Object> getUpdateUserPhoneNumberRequestBody(
			String mobileNumber, String mobileCountry, Location location) {

		Map<String, Object> jobj = new HashMap<String, Object>();
		if (location != null) {
			jobj.put("location", convertLocationToMap(location));
		}
		// Both phone fields are always present, and a null argument is kept as a key with a null
		// value.
		jobj.put(MOBILE_NUMBER, mobileNumber);
		jobj.put(MOBILE_COUNTRY, mobileCountry);
		return jobj;
	}

	public static Map<String, Object> getUpdateUserPictureRequestBody(
			String base64EncodedPic, Location location) {

		Map<String, Object> jobj = new HashMap<String, Object>();
		if (location != null) {
			jobj.put("location", convertLocationToMap(location));
		}
		// The picture is put whether or not it is null. Only the location is optional here.
		jobj.put(PICTURE_STREAM, base64EncodedPic);

		return jobj;
	}

	/**
	 * A timed event with eventType "NORMAL" whose length goes under durationInSecond.
	 * getEmergencyEventJSON sends neither a duration nor the "NORMAL" type.
	 */
	public static JSONObject getRegisterEventJSON(String authToken,
			int durationInSecond, Location location) {

		JSONObject jobj = new JSONObject();
		try {
			// On Android, JSONObject.put with a null value removes the key, so a null token leaves
			// authToken out instead of sending null.
			jobj.put(AUTH_TOKEN, authToken);
			jobj.put(DURATION_IN_SECOND, durationInSecond);
			jobj.put(EVENT_TYPE, "NORMAL");
			if (location != null) {
				// Nests the object that convertLocationToJSON builds. That helper catches its own
				// JSONException, so a bad coordinate gives a partial location object here and does
				// not stop the rest of the body.
				jobj.put(LOCATION, convertLocationToJSON(location));
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Same shape as getRegisterEventJSON but with eventType "EMERGENCY" and no duration key.
	 */
	public static JSONObject getEmergencyEventJSON(String authToken,
			Location location) {

		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			jobj.put(EVENT_TYPE, "EMERGENCY");
			if (location != null) {
				jobj.put(LOCATION, convertLocationToJSON(location));
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getEndEventJSON(String authToken) {

		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * The value is written under the plain DURATION key exactly as passed, with no unit
	 * conversion, even though the parameter is in minutes.
	 */
	public static JSONObject getExtendEventJSON(String authToken,
			int durationInMinute) {

		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			jobj.put(DURATION, durationInMinute);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Puts the coordinates flat at the top level, not nested under LOCATION. The location must be
	 * non-null, because it is dereferenced with no check.
	 */
	public static JSONObject getLocationJSON(String authToken, Location location) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			// JSONObject.put(String, double) throws for NaN or infinite values. The catch below
			// then returns the object with only the keys already added.
			jobj.put(LATITUDE, location.getLatitude());
			jobj.put(LONGITUDE, location.getLongitude());
			jobj.put(ACCURACY, location.getAccuracy());

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getUpdateEventJSON(String authToken,
			String message, Location location, String base64EncodedPic) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			// Null and empty messages are both left out, so the body never carries an empty
			// message string.
			if (message != null && message.length() > 0) {
				jobj.put(MESSAGE, message);
			}
			if (location != null) {
				// Builds the same three keys as convertLocationToJSON but inline, so a
				// JSONException here reaches the outer catch and also stops the picture from being
				// added.
				JSONObject locationJSON = new JSONObject();
				locationJSON.put(LATITUDE, location.getLatitude());
				locationJSON.put(LONGITUDE, location.getLongitude());
				locationJSON.put(ACCURACY, location.getAccuracy());
				jobj.put(LOCATION, locationJSON);
			}
			// Only null is checked, so an empty picture string is still sent.
			if (base64EncodedPic != null) {
				jobj.put(PICTURE_STREAM, base64EncodedPic);
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Each contact field is optional. A key is written only for a non-null, non-empty string, and
	 * -1 marks an absent id. For example, getContactJSON(-1, name, "", null, number, null) gives
	 * only name, mobileNumber and networkContact.
	 */
	public static JSONObject getContactJSON(long contactId, String name,
			String emailAddress, String mobileCountry, String mobileNumber,
			String relationship) {
		JSONObject jobj = new JSONObject();
		try {
			if (contactId != -1) {
				jobj.put(CONTACT_ID, contactId);
			}
			if (name != null && name.length() > 0) {
				jobj.put(NAME, name);
			}
			if (emailAddress != null && emailAddress.length() > 0) {
				jobj.put(EMAIL_ADDR, emailAddress);
			}
			if (mobileCountry != null && mobileCountry.length() > 0) {
				jobj.put(MOBILE_COUNTRY, mobileCountry);
			}
			if (mobileNumber != null && mobileNumber.length() > 0) {
				jobj.put(MOBILE_NUMBER, mobileNumber);
			}
			if (relationship != null && relationship.length() > 0) {
				jobj.put(RELATIONSHIP, relationship);
			}

			// Added on every call, whatever the other arguments are.
			jobj.put(NETWORK_CONTACT, true);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Zero stands for "not given" for each number. For example, latitude 0, longitude 10 and
	 * accuracy 0 give only a longitude key, so a coordinate that is exactly zero is never sent.
	 */
	public static JSONObject getSafeZoneJSON(String zoneName, double latitude,
			double longitude, double accuracy, String address, boolean checkIn) {
		JSONObject jobj = new JSONObject();
		try {
			if (zoneName != null && zoneName.length() > 0) {
				jobj.put(ZONE_NAME, zoneName);
			}
			if (latitude != 0) {
				jobj.put(LATITUDE, latitude);
			}
			if (longitude != 0) {
				jobj.put(LONGITUDE, longitude);
			}
			if (accuracy != 0) {
				jobj.put(ACCURACY, accuracy);
			}
			if (address != null && address.length() > 0) {
				jobj.put(ZONE_ADDRESS, address);
			}
			// The checkIn flag is always written, under the autoConfirmSafety key.
			jobj.put(AUTO_CONFIRM_SAFETY, checkIn);

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getFacebookVerifyJSON(String snsId) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(SNS_NAME, "facebook");
			jobj.put(SNS_ID, snsId);
			// For a model "X1" running release "12", the device value would be "android-X112",
			// with no separator between the model and the release.
			jobj.put(DEVICE, DATA_ANDROID + Build.MODEL + Build.VERSION.RELEASE);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Nests the access token one level down under snsAdditionalConfig. The boxed Boolean lets a
	 * null notify leave the NOTIFY key out, so true and false are sent but "no preference" is not.
	 */
	public static Map<String, Object> getSnsRequestBody(String accessToken,
			Boolean notify) {

		Map<String, Object> ConnectWithSnsRequestBody = new HashMap<String, Object>();

		// The token is stored even when null, because HashMap accepts null values.
		Map<String, String> snsAdditionalConfigItems = new HashMap<String, String>();

		snsAdditionalConfigItems.put(SNS_ACCESS_TOKEN, accessToken);
		ConnectWithSnsRequestBody.put(SNS_ADDITIONAL_CONFIG,
				snsAdditionalConfigItems);
		if (notify != null) {
			ConnectWithSnsRequestBody.put(NOTIFY, notify);
		}

		return ConnectWithSnsRequestBody;
	}

	/**
	 * Wraps a single facebook entry in the snsList array, giving the shape
	 * {"snsList":[{"snsName":"facebook","notify":toggle}]}.
	 */
	public static JSONObject getFacebookToggleJSON(boolean toggle) {
		JSONObject jobj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			JSONObject facebookObject = new JSONObject();
			facebookObject.put(SNS_NAME, "facebook");
			facebookObject.put(NOTIFY, toggle);
			array.put(facebookObject);
			jobj.put(SNS_LIST, array);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getMobileNumberVerificationJSON(
			String mobileCountry, String mobileNumber) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(MOBILE_COUNTRY, mobileCountry);
			jobj.put(MOBILE_NUMBER, mobileNumber);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * On Android, a null note or crime type removes that key instead of storing null, so the body
	 * may hold only eventId.
	 */
	public static JSONObject getCrimeReportAfterEventJSON(long eventId,
			String note, String crimeType) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(EVENT_ID, eventId);
			jobj.put(NOTE, note);
			jobj.put(CRIME_TYPE, crimeType);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * The coordinates go flat at the top level with no accuracy, unlike the nested location
	 * objects. The location must be non-null. Only the picture is optional.
	 */
	public static JSONObject getCrimeReportJSON(String crimeType, String note,
			String timeRange, Location location, String crimePicture) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(CRIME_TYPE, crimeType);
			jobj.put(NOTE, note);
			jobj.put(TIME_RANGE, timeRange);
			jobj.put(LATITUDE, location.getLatitude());
			jobj.put(LONGITUDE, location.getLongitude());

			if (crimePicture != null) {
				jobj.put(CRIME_PIC, crimePicture);
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Uses the plain DURATION key and omits the location when it is null. No auth token is sent.
	 */
	public static JSONObject getTrialEventJSON(int duration, Location location) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(DURATION, duration);
			if (location != null) {
				jobj.put(LOCATION, convertLocationToJSON(location));
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}
	
	public static JSONObject getTrialEventSmsJSON(String mobileCountry, String mobileNumber) {
		
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(MOBILE_COUNTRY, mobileCountry);
			jobj.put(MOBILE_NUMBER, mobileNumber);
			// Adds the device's default language code, as getSignUpRequestBody does.
			jobj.put(LANG_CODE, Locale.getDefault().getLanguage());
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}
	
	public static JSONObject getActivateTrialJSON(String userid, String authToken) {
		
		JSONObject jobj = new JSONObject();
		try {
			// USER_ID is the all-lowercase "userid".
			jobj.put(USER_ID, userid);
			jobj.put(AUTH_TOKEN, authToken);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * The literal key is the same string as PLACE_NAME.
	 */
	public static JSONObject getAddressSON(String placeName) {

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("placeName", placeName);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getChangePasswordJSON(String authToken,
			String oldPassword, String newPassword) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			jobj.put(CURRENT_PASSWORD, oldPassword);
			jobj.put(NEW_PASSWORD, newPassword);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}
	
	/**
	 * Selects keys the same way as getLoginRequestBody: a null email sends the phone pair, and
	 * anything else sends only the email.
	 */
	public static Map<String, Object> getForgotPasswordRequestBody(String mobileCountry,
			String mobileNumber,String email) {

		Map<String, Object>  requestBodyMap = new HashMap<String, Object>();
		if (email == null) {
			requestBodyMap.put(MOBILE_COUNTRY, mobileCountry);
			requestBodyMap.put(MOBILE_NUMBER, mobileNumber);
		} else {
			requestBodyMap.put(EMAIL_ADDR, email);
		}

		return requestBodyMap;
	}
	
	/**
	 * Writes into the map that the caller passes in and returns that same map, not a copy. A
	 * typical caller passes the map from getForgotPasswordRequestBody so that the identity keys
	 * and the reset keys travel together. A null map throws NullPointerException.
	 */
	public static Map<String, Object> getResetPasswordJSON(Map<String, Object>  requestBodyMap, String password,
			String pin) {
	
		// Putting these keys replaces any newPassword or passwordResetPin values already in the
		// map.
		requestBodyMap.put(NEW_PASSWORD, password);
		requestBodyMap.put(PASSWORD_RESET_PIN, pin);
	
		return requestBodyMap;
	}
	
	public static JSONObject getGooglePaymentJSON(String authToken,
			String receipt) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			// The receipt string is parsed so that it is sent as a nested JSON object, not as a
			// quoted string. If it is not valid JSON, the parse throws JSONException, which is
			// caught, and the body carries only authToken.
			jobj.put(GOOGLE_IN_APP_RECEIPT, new JSONObject(receipt));
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	public static JSONObject getShareEventJSON(String authToken, long eventId,
			List<Long> contactIdList) {

		JSONObject jobj = new JSONObject();
		try {
			jobj.put(AUTH_TOKEN, authToken);
			jobj.put(EVENT_ID, eventId);
			JSONArray array = new JSONArray();
			// Keeps the list order. An empty list gives an empty contactList array, and a null
			// list throws NullPointerException, which is not caught here.
			for (Long contactId : contactIdList) {
				array.put(contactId);
			}
			jobj.put(CONTACT_LIST, array);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Same three keys as convertLocationToJSON, but as a Map for the Map-based request bodies.
	 */
	private static Map<String, Object> convertLocationToMap(Location location) {
		Map<String, Object> jobj = new HashMap<String, Object>();
		jobj.put(LATITUDE, location.getLatitude());
		jobj.put(LONGITUDE, location.getLongitude());
		jobj.put(ACCURACY, location.getAccuracy());
		return jobj;
	}

	/**
	 * It is nested as an object under LOCATION.
	 */
	private static JSONObject convertLocationToJSON(Location location) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(LATITUDE, location.getLatitude());
			jobj.put(LONGITUDE, location.getLongitude());
			// The float accuracy is widened to double by the put(String, double) overload.
			jobj.put(ACCURACY, location.getAccuracy());
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Copies the four address fields of the Place, and the place must be non-null. On Android, a
	 * null field removes its key, so a Place with no postcode sends no postcode key.
	 */
	public static JSONObject getCheckSupportRequestJSON(String authToken,
			String userId, Place place) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(AUTH_TOKEN, authToken);
			jsonObject.put(USER_ID, userId);
			jsonObject.put(CITY, place.city);
			jsonObject.put(STATE, place.state);
			jsonObject.put(COUNTRY, place.country);
			jsonObject.put(POST_CODE, place.postcode);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Delegates so both request types send exactly the same body. A change to
	 * getCheckSupportRequestJSON changes this one too.
	 */
	public static JSONObject getSaferStreetsSupportRequestJSON(
			String authToken, String userId, Place place) {
		return getCheckSupportRequestJSON(authToken, userId, place);
	}

	/**
	 * Same address keys as getCheckSupportRequestJSON, but without authToken and userid.
	 */
	public static JSONObject getCheckSupportCityJSON(Place userPlace) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CITY, userPlace.city);
			jsonObject.put(STATE, userPlace.state);
			jsonObject.put(COUNTRY, userPlace.country);
			jsonObject.put(POST_CODE, userPlace.postcode);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject getSaferStreetsCrimeReportForOneGridJSON(
			String city, LatLng pinLatlng) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CITY, city);
			// Reads the public fields of the LatLng, and the point must be non-null. No accuracy
			// is available from a LatLng, so none is sent.
			jsonObject.put(LATITUDE, pinLatlng.latitude);
			jsonObject.put(LONGITUDE, pinLatlng.longitude);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject getCrimeDescriptionJSON(String updatedSince) {

		JSONObject jsonObject = new JSONObject();
		try {
			// The key is the snake-case "updated_since", and the value is passed through as a
			// string without any parsing.
			jsonObject.put(UPDATED_SINCE, updatedSince);

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Nests two objects: location, built from the numeric fields of the Place, and address, built
	 * from its text fields including streetName. A JSONException in the location part skips the
	 * address object entirely, because both share one try block.
	 */
	public static JSONObject getSaferStreetsSafetyRatingJSON(String authToken,
			String userId, Place place, int userRating) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(AUTH_TOKEN, authToken);
			jsonObject.put(USER_ID, userId);
			jsonObject.put(USER_RATING, userRating);

			JSONObject location = new JSONObject();
			location.put(LATITUDE, place.latitude);
			location.put(LONGITUDE, place.longitude);
			// Here the accuracy comes from the Place, not from a Location, and is written as-is.
			location.put(ACCURACY, place.accuracy);
			jsonObject.put(LOCATION, location);

			JSONObject address = new JSONObject();
			address.put(CITY, place.city);
			address.put(STREET_NAME, place.streetName);
			address.put(STATE, place.state);
			address.put(COUNTRY, place.country);
			address.put(POST_CODE, place.postcode);
			jsonObject.put(ADDRESS, address);

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject getApplyPromoCodeJSON(String authToken,
			String promoCode) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(AUTH_TOKEN, authToken);
			// The promo code is sent as given, and on Android a null code removes the key.
			jsonObject.put(PROMO_CODE, promoCode);

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject;
	}
}
