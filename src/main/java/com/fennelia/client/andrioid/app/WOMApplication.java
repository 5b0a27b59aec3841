package com.fennelia.client.andrioid.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.facebook.FacebookSdk;
import com.fennelia.client.andrioid.R;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.Place;
import com.fennelia.client.andrioid.model.SafeZoneVO;
import com.fennelia.client.andrioid.model.SafetyLevel;
import com.fennelia.client.andrioid.model.SimpleGeofence;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.model.UserSnsConfig;
import com.fennelia.client.andrioid.util.SaferStreetsUtil;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.parse.Parse;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ollie.Ollie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * The application: sets up the libraries the screens rely on, and holds the signed-in user's state
 * and the two preference files (the user's, cleared on log out, and the device settings).
 */
public class WOMApplication extends Application {
	private static final String TAG = "WOMApplication";

	private static final String USER_PREFS = "wom_user";
	private static final String SETTINGS_PREFS = "wom_settings";
	private static final String FACEBOOK_ACCESS_TOKEN = "FACEBOOK_ACCESS_TOKEN";
	/** The broadcast of a geofence's proximity alert; its data is geofence:<id>. */
	public static final String ACTION_GEOFENCE_TRANSITION = "com.fennelia.client.andrioid.GEOFENCE_TRANSITION";

	private UserResponse mUser;
	private ScreenEnum mScreen;
	private ScreenEnum mPrevScreen;
	private boolean mFacebookConnected;
	private boolean mFacebookNotify;
	private WOMRestService mRetrofitService;
	private WOMRestServiceV2 mRetrofitServiceV2;
	private CountryPicker mCountryPicker;
	private List<ContactVO> mContactList;
	private List<SafeZoneVO> mSafeZoneList;
	/** The geofences handed to the platform, by id. */
	private final Map<String, PendingIntent> mGeofences = new HashMap<String, PendingIntent>();

	@Override
	public void onCreate() {
		super.onCreate();

		Ollie.with(this).setName("wom.db").setVersion(1).init();
		FacebookSdk.sdkInitialize(getApplicationContext());
		Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
		Analytics.setSingletonInstance(new Analytics.Builder(this, getString(R.string.analytics_write_key)).build());

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getString(R.string.wom_rest_base_url))
				.addConverterFactory(GsonConverterFactory.create(createGson()))
				.build();
		mRetrofitService = retrofit.create(WOMRestService.class);
		mRetrofitServiceV2 = retrofit.create(WOMRestServiceV2.class);
	}

	/**
	 * The server sends dates as epoch milliseconds.
	 */
	public static Gson createGson() {
		return new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
					throws JsonParseException {
				return new Date(json.getAsLong());
			}
		}).create();
	}

	public SharedPreferences getUserPrefs() {
		return getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSettingsPrefs() {
		return getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
	}

	public WOMRestService getRetrofitService() {
		return mRetrofitService;
	}

	public WOMRestServiceV2 getRetrofitServiceV2() {
		return mRetrofitServiceV2;
	}

	/**
	 * Keeps the user of a sign up, log in or user update reply.
	 */
	public void processLoginResult(UserResponse userResponse) {
		storeContactList(userResponse.getContactList());
		storeSafeZones(userResponse.getSafeZoneList());
		mUser = userResponse;
		mFacebookConnected = false;
		mFacebookNotify = false;
		if (userResponse.getUserSNSConfigs() != null) {
			for (UserSnsConfig config : userResponse.getUserSNSConfigs()) {
				if ("facebook".equals(config.getSnsName())) {
					mFacebookConnected = true;
					mFacebookNotify = Boolean.TRUE.equals(config.isNotify());
				}
			}
		}
	}

	/**
	 * Forgets the signed-in user: the user's preferences (token, id) and the loaded user.
	 */
	public void clearUser() {
		getUserPrefs().edit().clear().commit();
		mUser = null;
		mFacebookConnected = false;
		mFacebookNotify = false;
	}

	/**
	 * The user's emergency contacts, by contactId (the newest last); null before a user is loaded.
	 */
	public List<ContactVO> getContactList() {
		return mContactList;
	}

	/**
	 * Keeps the contactList of a contact reply (add, edit, delete).
	 */
	public void storeAndSortContactListByContactId(JSONObject reply) throws JSONException {
		List<ContactVO> contacts = createGson().fromJson(reply.getJSONArray("contactList").toString(),
				new TypeToken<ArrayList<ContactVO>>() {
				}.getType());
		storeContactList(contacts);
	}

	private void storeContactList(List<ContactVO> contacts) {
		Collections.sort(contacts, new Comparator<ContactVO>() {
			@Override
			public int compare(ContactVO a, ContactVO b) {
				return a.contactId.compareTo(b.contactId);
			}
		});
		Ollie.getDatabase().delete(Ollie.getTableName(ContactVO.class), null, null);
		for (ContactVO contact : contacts) {
			contact.save();
		}
		mContactList = contacts;
	}

	/**
	 * The user's safe zones in the server's order; null before a user is loaded.
	 */
	public List<SafeZoneVO> getSafeZoneList() {
		return mSafeZoneList;
	}

	/**
	 * Keeps the safeZoneList of a safe-zone reply (add, edit, delete).
	 */
	public void storeSafeZoneList(JSONObject reply) throws JSONException {
		JSONArray zones = reply.getJSONArray("safeZoneList");
		List<SafeZoneVO> safeZones = new ArrayList<SafeZoneVO>();
		for (int i = 0; i < zones.length(); i++) {
			safeZones.add(new SafeZoneVO(zones.getJSONObject(i)));
		}
		storeSafeZones(safeZones);
	}

	private void storeSafeZones(List<SafeZoneVO> safeZones) {
		Ollie.getDatabase().delete(Ollie.getTableName(SafeZoneVO.class), null, null);
		for (SafeZoneVO safeZone : safeZones) {
			safeZone.save();
		}
		mSafeZoneList = safeZones;
	}

	/**
	 * Watches the geofence with the platform's proximity alerts (Play services' geofencing is not
	 * there); it replaces the geofence of the same id.
	 */
	public void addGeoFence(SimpleGeofence geofence) {
		removeGeofence(geofence.getId());
		Intent intent = new Intent(ACTION_GEOFENCE_TRANSITION, Uri.fromParts("geofence", geofence.getId(), null))
				.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(),
				geofence.getExpirationDuration(), pendingIntent);
		mGeofences.put(geofence.getId(), pendingIntent);
	}

	/**
	 * Stops watching the geofences of these ids (the safe zones' names).
	 */
	public void removeGeofenceByZoneNameList(List<String> zoneNames) {
		for (String zoneName : zoneNames) {
			removeGeofence(zoneName);
		}
	}

	private void removeGeofence(String id) {
		PendingIntent pendingIntent = mGeofences.remove(id);
		if (pendingIntent != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeProximityAlert(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public String getAuthToken() {
		return getUserPrefs().getString("AUTH_TOKEN", null);
	}

	public String getUserId_2() {
		return getUserPrefs().getString("USER_ID", null);
	}

	public SafetyLevel getSafetyLevel() {
		return mUser == null ? null : mUser.getSafetyLevel();
	}

	/**
	 * The loaded user's name; null while no user is loaded.
	 */
	public String getName() {
		return mUser == null ? null : mUser.getName();
	}

	public String getBillPkgType() {
		return mUser == null ? null : mUser.getBillPkgType();
	}

	/**
	 * The SMS credit; -1 is unlimited.
	 */
	public int getSmsBalance() {
		return Integer.parseInt(mUser.getSmsCreditBalance());
	}

	/**
	 * The user's phone number with its +code; null when the user has none.
	 */
	public String getI18nMobileNumber() {
		return mUser.getI18nMobileNumber();
	}

	public boolean isFacebookConnected() {
		return mFacebookConnected;
	}

	public void setFacebookConnected(boolean facebookConnected) {
		mFacebookConnected = facebookConnected;
	}

	/**
	 * Whether emergency alerts are also shared on the user's Facebook.
	 */
	public boolean isFacebookNotify() {
		return mFacebookNotify;
	}

	public void setFacebookNotify(boolean facebookNotify) {
		mFacebookNotify = facebookNotify;
	}

	public void setFacebookAccessTokenPreferences(String token) {
		getUserPrefs().edit().putString(FACEBOOK_ACCESS_TOKEN, token).apply();
	}

	public void setScreen(ScreenEnum screen) {
		mScreen = screen;
	}

	public ScreenEnum getScreen() {
		return mScreen;
	}

	/**
	 * The screen the current one was opened from (MainActivity.replaceFragment's third argument).
	 */
	public ScreenEnum getPrevScreen() {
		return mPrevScreen;
	}

	public void setPrevScreen(ScreenEnum prevScreen) {
		mPrevScreen = prevScreen;
	}

	/**
	 * Segment: a screen view when eventName is null, else the event.
	 */
	public void segmentIOTrack(String screenName, String eventName) {
		if (eventName == null) {
			Analytics.with(this).screen(null, screenName);
		} else {
			Analytics.with(this).track(eventName);
		}
	}

	/**
	 * Segment: the event with its properties.
	 */
	public void segmentIOTrack(String screenName, String eventName, Properties properties) {
		Analytics.with(this).track(eventName, properties);
	}

	public boolean isShakingEmergencySettingOn() {
		return getSettingsPrefs().getBoolean("SCREEN_OFF_SHAKE_EMERGENCY", false);
	}

	/**
	 * Keeps the force a shake must reach to count (from the shake calibration).
	 */
	public void setShakingForce(float force) {
		getSettingsPrefs().edit().putFloat("MINIMUM_SHAKING_FORCE", force).commit();
	}

	// Nothing listens for shakes until the emergency issue binds EmergencyEventService here.
	public void startListenOnShakingEvent() {
	}

	public void stopListenOnShakingEvent() {
	}

	/**
	 * The newest fix any enabled provider has, or null.
	 */
	public Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Where the user is now (city, state, country, postcode, street) from the last known location;
	 * null when there is no fix or the geocoder finds nothing.
	 */
	public Place getPlace() {
		Location location = getLastKnownLocation();
		return location == null ? null : SaferStreetsUtil.getPlaceFromLocation(this, location);
	}

	/**
	 * The country of the user's phone number, else of the device locale; null when neither is a
	 * country with a dialling code.
	 */
	public Country getUserCountry() {
		String iso = mUser != null && mUser.getMobileCountry() != null
				? mUser.getMobileCountry() : Locale.getDefault().getCountry();
		int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
		if (phoneCode == 0) {
			return null;
		}
		return new Country(iso.toUpperCase(Locale.US), String.valueOf(phoneCode), new Locale("", iso).getDisplayCountry());
	}

	/**
	 * The ISO region of getUserCountry(), or null.
	 */
	public String getCountryISO() {
		Country country = getUserCountry();
		return country == null ? null : country.getCountryCode();
	}

	public CountryPicker getCountryPicker() {
		if (mCountryPicker == null) {
			mCountryPicker = new CountryPicker();
		}
		return mCountryPicker;
	}
}
