package com.fennelia.client.andrioid.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseIntArray;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.facebook.FacebookSdk;
import com.fennelia.client.andrioid.R;
import com.fennelia.client.andrioid.model.ContactEventVO;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.CuteMessage;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.model.Place;
import com.fennelia.client.andrioid.model.SafeZoneVO;
import com.fennelia.client.andrioid.model.SafetyLevel;
import com.fennelia.client.andrioid.model.SimpleGeofence;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.model.UserSnsConfig;
import com.fennelia.client.andrioid.util.BackgroundVideoRecorder;
import com.fennelia.client.andrioid.util.EmergencyEventService;
import com.fennelia.client.andrioid.util.EventNotificationAlarm_;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.SaferStreetsRegionMonitoringAlarm;
import com.fennelia.client.andrioid.util.SaferStreetsUtil;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TrackingAlarm_;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.RequestParams;
import com.parse.Parse;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;
import com.segment.analytics.Properties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ollie.Ollie;
import ollie.query.Select;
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

	/**
	 * The file names are where earlier runs stored their values; a renamed file starts empty.
	 */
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
	private EmergencyEventService mEmergencyEventService;
	private boolean mShakeListeningWanted;
	/**
	 * Binding is asynchronous. mShakeListeningWanted holds a start or stop request made before the
	 * connection arrives, and onServiceConnected applies it.
	 */
	private final ServiceConnection mEmergencyEventConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mEmergencyEventService = ((EmergencyEventService.Binder) service).getService();
			if (mShakeListeningWanted) {
				mEmergencyEventService.startListening();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Once disconnected, setShakingForce writes to the settings preferences again.
			mEmergencyEventService = null;
		}
	};
	private List<ContactVO> mContactList;
	private List<SafeZoneVO> mSafeZoneList;
	/** The geofences handed to the platform, by id. */
	private final Map<String, PendingIntent> mGeofences = new HashMap<String, PendingIntent>();

	@Override
	public void onCreate() {
		super.onCreate();

		// The database must be ready before seedCuteMessages and the contact and safe-zone stores
		// touch their tables.
		Ollie.with(this).setName("wom.db").setVersion(1).init();
		seedCuteMessages();
		FacebookSdk.sdkInitialize(getApplicationContext());
		Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
		Analytics.setSingletonInstance(new Analytics.Builder(this, getString(R.string.analytics_write_key))
				.connectionFactory(new ConnectionFactory() {
					// Segment's settings and uploads go to analytics_base_url (the stand-in server).
					@Override
					protected HttpURLConnection openConnection(String url) throws IOException {
						// Segment's URL is rebased: its path without the leading slash is appended
						// to analytics_base_url, so "/v1/import" becomes "v1/import". The query
						// string is dropped.
						return super.openConnection(getString(R.string.analytics_base_url) + new URL(url).getPath().substring(1));
					}
				}).build());

		// Both services share this Gson, so their replies read dates as epoch milliseconds.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getString(R.string.wom_rest_base_url))
				.addConverterFactory(GsonConverterFactory.create(createGson()))
				.build();
		mRetrofitService = retrofit.create(WOMRestService.class);
		mRetrofitServiceV2 = retrofit.create(WOMRestServiceV2.class);
		initSounds();
		// This runs on every process start; scheduling again replaces the alarm with the equal
		// PendingIntent.
		startSaferStreetsRegionMonitoringService();
	}

	/**
	 * On the first start the cute_messages table gets the messages shipped in
	 * assets/cute_messages.txt, one a line: icon, start and end hour (UTC), the weekdays Monday to
	 * Sunday as 1 or 0, text (tab-separated).
	 */
	private void seedCuteMessages() {
		// Any row counts as seeded; an empty table is seeded again on the next start.
		if (Select.from(CuteMessage.class).fetchSingle() != null) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("cute_messages.txt"), "UTF-8"));
			// Every line needs five tab-separated fields and seven day characters. A short or
			// non-numeric line throws an unchecked exception that the IOException catch does not
			// take.
			for (String line; (line = reader.readLine()) != null; ) {
				String[] fields = line.split("\t");
				CuteMessage message = new CuteMessage();
				message.iconName = fields[0];
				// Only the time of day is used: hour 8 is 8 × 3,600,000 = 28,800,000 ms, which is
				// 08:00 UTC on the epoch day.
				message.startTime = new Date(Integer.parseInt(fields[1]) * 3600000L);
				message.endTime = new Date(Integer.parseInt(fields[2]) * 3600000L);
				Boolean[] days = new Boolean[7];
				for (int i = 0; i < 7; i++) {
					// Only '1' is true; any other character is false.
					days[i] = fields[3].charAt(i) == '1';
				}
				message.monday = days[0];
				message.tuesday = days[1];
				message.wednesday = days[2];
				message.thursday = days[3];
				message.friday = days[4];
				message.saturday = days[5];
				message.sunday = days[6];
				message.body = fields[4];
				message.showed = false;
				// Both fields share one Date instance.
				message.createdAt = message.updatedAt = new Date();
				message.save();
			}
			reader.close();
		} catch (IOException e) {
			Logger.log(TAG, "no cute messages: " + e);
		}
	}

	/**
	 * The server sends dates as epoch milliseconds.
	 */
	public static Gson createGson() {
		// Only Date is adapted. A non-numeric date value makes getAsLong throw, and a value of 0
		// reads as the epoch.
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
		// The reply must carry contactList and safeZoneList, because storeContactList and
		// storeSafeZones throw on null. contactEventList may be missing.
		storeContactList(userResponse.getContactList());
		setContactEventList(userResponse.getContactEventList() == null
				? new ArrayList<ContactEventVO>() : userResponse.getContactEventList());
		storeSafeZones(userResponse.getSafeZoneList());
		mUser = userResponse;
		// Both flags start false, and only a "facebook" config sets them.
		mFacebookConnected = false;
		mFacebookNotify = false;
		if (userResponse.getUserSNSConfigs() != null) {
			for (UserSnsConfig config : userResponse.getUserSNSConfigs()) {
				if ("facebook".equals(config.getSnsName())) {
					mFacebookConnected = true;
					// A missing notify value counts as false.
					mFacebookNotify = Boolean.TRUE.equals(config.isNotify());
				}
			}
		}
	}

	/**
	 * Forgets the signed-in user: the user's preferences (token, id) and the loaded user.
	 */
	public void clearUser() {
		// commit writes synchronously, so the token is gone before this returns.
		getUserPrefs().edit().clear().commit();
		mUser = null;
		mContactEventList = new ArrayList<ContactEventVO>();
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
		// The contacts' dates use the epoch-millisecond adapter.
		List<ContactVO> contacts = createGson().fromJson(reply.getJSONArray("contactList").toString(),
				new TypeToken<ArrayList<ContactVO>>() {
				}.getType());
		storeContactList(contacts);
	}

	private void storeContactList(List<ContactVO> contacts) {
		// This sorts in place, so the list must be mutable and every contactId non-null.
		Collections.sort(contacts, new Comparator<ContactVO>() {
			@Override
			public int compare(ContactVO a, ContactVO b) {
				return a.contactId.compareTo(b.contactId);
			}
		});
		// The table is emptied, then refilled, so it holds exactly the last reply's contacts.
		Ollie.getDatabase().delete(Ollie.getTableName(ContactVO.class), null, null);
		for (ContactVO contact : contacts) {
			contact.save();
		}
		// The list itself is kept and getContactList returns it, so changes made by callers show
		// here.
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
		// A reply without safeZoneList throws here, before anything is stored.
		JSONArray zones = reply.getJSONArray("safeZoneList");
		List<SafeZoneVO> safeZones = new ArrayList<SafeZoneVO>();
		for (int i = 0; i < zones.length(); i++) {
			safeZones.add(new SafeZoneVO(zones.getJSONObject(i)));
		}
		storeSafeZones(safeZones);
	}

	private void storeSafeZones(List<SafeZoneVO> safeZones) {
		// As with contacts, the table ends up holding only this list.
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
		// This must come before getBroadcast. The same id gives an equal intent, so
		// FLAG_UPDATE_CURRENT would hand back the old PendingIntent, and removeGeofence would then
		// cancel the new alert.
		removeGeofence(geofence.getId());
		// The id in the data URI makes each geofence a distinct PendingIntent even though every
		// request code is 0. setPackage keeps the broadcast inside this app.
		Intent intent = new Intent(ACTION_GEOFENCE_TRANSITION, Uri.fromParts("geofence", geofence.getId(), null))
				.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(),
				geofence.getExpirationDuration(), pendingIntent);
		// Only alerts recorded here can be removed later.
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
		// An unknown id does nothing.
		PendingIntent pendingIntent = mGeofences.remove(id);
		if (pendingIntent != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeProximityAlert(pendingIntent);
			// Once cancelled, the next getBroadcast for this id creates a new PendingIntent.
			pendingIntent.cancel();
		}
	}

	public String getAuthToken() {
		// This is null when nobody is signed in.
		return getUserPrefs().getString("AUTH_TOKEN", null);
	}

	public String getSignedInUserId() {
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
		// This needs a loaded user, and the balance string must be a decimal int, or
		// NumberFormatException is thrown.
		return Integer.parseInt(mUser.getSmsCreditBalance());
	}

	/**
	 * The user's phone number with its +code; null when the user has none.
	 */
	public String getI18nMobileNumber() {
		// This needs a loaded user, otherwise NullPointerException is thrown; the same holds for
		// the two getters below.
		return mUser.getI18nMobileNumber();
	}

	public String getEmailAddress() {
		return mUser.getEmailAddr();
	}

	/**
	 * The URL of the user's picture; null when the user has none.
	 */
	public String getProfilePictureUrl() {
		return mUser.getProfilePictureURL();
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
		// The setting is off until it is stored.
		return getSettingsPrefs().getBoolean("SCREEN_OFF_SHAKE_EMERGENCY", false);
	}

	public boolean isShakingEmergencySettingOff() {
		return !isShakingEmergencySettingOn();
	}

	/**
	 * Keeps the force a shake must reach to count (from the shake calibration); a listening
	 * EmergencyEventService uses it at once.
	 */
	public void setShakingForce(float force) {
		// While the service is bound, the force goes only to the service and this preference is
		// not written.
		if (mEmergencyEventService != null) {
			mEmergencyEventService.setMinShakingForce(force);
		} else {
			getSettingsPrefs().edit().putFloat("MINIMUM_SHAKING_FORCE", force).commit();
		}
	}

	/**
	 * Shakes past the calibrated force open the emergency countdown (EmergencyEventService, bound
	 * on first use). Until the force is calibrated (settings shows "Activate") nothing listens.
	 */
	public void startListenOnShakingEvent() {
		// An uncalibrated force reads back as the sentinel itself, so the exact float comparison
		// holds.
		if (getSettingsPrefs().getFloat("MINIMUM_SHAKING_FORCE", EmergencyEventService.UNSET_FORCE_VALUE)
				== EmergencyEventService.UNSET_FORCE_VALUE) {
			return;
		}
		// The flag is set before binding so that onServiceConnected starts listening.
		mShakeListeningWanted = true;
		if (mEmergencyEventService == null) {
			bindService(new Intent(this, EmergencyEventService.class), mEmergencyEventConnection, Context.BIND_AUTO_CREATE);
		} else {
			mEmergencyEventService.startListening();
		}
	}

	/**
	 * Stops at once: EmergencyEventService checks that it no longer listens right after calling this.
	 */
	public void stopListenOnShakingEvent() {
		// Clearing the flag first keeps a connection still being made from starting to listen.
		mShakeListeningWanted = false;
		if (mEmergencyEventService != null) {
			mEmergencyEventService.stopListening();
		}
	}

	/**
	 * Records a clip (BackgroundVideoRecorder) when a journey expired; submitBackgroundVideo sends it.
	 */
	public void startBackgroundVideoService() {
		startService(new Intent(this, BackgroundVideoRecorder.class));
	}

	/**
	 * Uploads BackgroundVideoRecorder's clip for the expired journey (user pref
	 * BACKGROUND_VIDEO_EVENT_ID), the way EventFragment uploads an emergency video.
	 */
	public void submitBackgroundVideo() {
		RequestParams params = new RequestParams();
		try {
			// A missing file throws FileNotFoundException here, and nothing is sent.
			params.put("file", new File(Environment.getExternalStorageDirectory(), "wom_video_expired.mp4"));
			params.put("notify", "0");
		} catch (FileNotFoundException e) {
			Logger.log(TAG, "no background video: " + e);
			return;
		}
		RestServiceFunction restServiceFunction = new RestServiceFunction();
		restServiceFunction.setCallback(new RestServiceCallback() {
			@Override
			public void onSuccessRestCall(String result, int requestId) {
				Logger.log(TAG, "background video sent: " + result);
			}

			@Override
			public void onFailedRestCall(String result, int requestId) {
				Logger.log(TAG, "background video failed: " + result);
			}
		});
		// The URL is built as base + rest_emergency_video + token + "/" + event id. The id is -1
		// when BACKGROUND_VIDEO_EVENT_ID was never stored.
		restServiceFunction.postMultipartFile(getString(R.string.wom_rest_base_url) + getString(R.string.rest_emergency_video)
				+ getAuthToken() + "/" + getUserPrefs().getLong("BACKGROUND_VIDEO_EVENT_ID", -1), params, 0);
	}

	/**
	 * The newest fix any enabled provider has, or null.
	 */
	public Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked. The newest timestamp wins regardless of accuracy, and
		// on a tie the first provider's fix is kept.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	// The running journey: its event, the location fixes of its route, its alarms and sounds.

	/** Milliseconds between two check-ins of the running event's location. */
	private static final long TRACKING_INTERVAL = 60 * 1000;
	/** Milliseconds between location updates while an event runs. */
	private static final long LOCATION_UPDATE_INTERVAL = 5 * 1000;
	/** Fixes older than this are dropped from the route being drawn. */
	private static final long RECENT_LOCATION_AGE = 10 * 60 * 1000;
	/** Minutes before the end of an event that the "expiring" notification comes. */
	private static final int EVENT_EXPIRING_WARNING_MINUTES = 5;
	private static final int EVENT_EXPIRING_REQUEST = 1;
	private static final int EVENT_EXPIRED_REQUEST = 2;

	private static int visibleActivities;
	private static boolean applicationStarted;

	private EventVO mEventVO;
	private boolean mEventRunning;
	private boolean mEventRunningEmergency;
	private ArrayList<ContactEventVO> mContactEventList = new ArrayList<ContactEventVO>();
	private boolean mLocationServiceStarted;
	private final List<Location> mRecentLocations = new ArrayList<Location>();
	private SoundPool mSoundPool;
	private final SparseIntArray mSoundStreams = new SparseIntArray();

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			long now = System.currentTimeMillis();
			// This is the same lock that getBestLocationToUpdate and stopLocationService take.
			synchronized (mRecentLocations) {
				// Fixes are trimmed from the front only, while the oldest is more than
				// RECENT_LOCATION_AGE (600,000 ms) old. The list stays in arrival order.
				while (!mRecentLocations.isEmpty() && now - mRecentLocations.get(0).getTime() > RECENT_LOCATION_AGE) {
					mRecentLocations.remove(0);
				}
				mRecentLocations.add(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public EventVO getEventVO() {
		return mEventVO;
	}

	public void setEventVO(EventVO eventVO) {
		mEventVO = eventVO;
	}

	public boolean isEventRunning() {
		return mEventRunning;
	}

	public void setEventRunning(boolean eventRunning) {
		mEventRunning = eventRunning;
	}

	public boolean isEventRunningEmergency() {
		return mEventRunningEmergency;
	}

	public void setEventRunningEmergency(boolean eventRunningEmergency) {
		mEventRunningEmergency = eventRunningEmergency;
	}

	/**
	 * Friends' journeys (the user's contactEventList, then the pushes about them, WOMParseReceiver);
	 * empty before a user is loaded.
	 */
	public ArrayList<ContactEventVO> getContactEventList() {
		return mContactEventList;
	}

	public void setContactEventList(ArrayList<ContactEventVO> contactEventList) {
		mContactEventList = contactEventList;
	}

	public int getTotalEventRegistered() {
		return mUser == null ? 0 : mUser.getTotalEventRegistered();
	}

	public void setTotalEventRegistered(int totalEventRegistered) {
		if (mUser != null) {
			mUser.setTotalEventRegistered(totalEventRegistered);
		}
	}

	/**
	 * Marks an activity visible; every activity pairs it with activityPaused.
	 */
	public static void activityResumed() {
		visibleActivities++;
	}

	public static void activityPaused() {
		// Every activityResumed must have a matching call here, or isApplicationInForeground stays
		// wrong for the rest of the process.
		visibleActivities--;
	}

	public static boolean isApplicationInForeground() {
		return visibleActivities > 0;
	}

	/**
	 * Notes that the signed-in user's screens (MainActivity) have started.
	 */
	public static void applicationStarted() {
		applicationStarted = true;
	}

	public static boolean isApplicationNotStarted() {
		return !applicationStarted;
	}

	public static boolean isApplicationStarted() {
		return applicationStarted;
	}

	/**
	 * Keeps the fixes of every enabled provider while an event runs.
	 */
	public void startLocationService() {
		// This guard keeps the listener from being registered twice; stopLocationService resets
		// it.
		if (mLocationServiceStarted) {
			return;
		}
		mLocationServiceStarted = true;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			// The passive provider is skipped. With a minimum distance of 0, each provider enabled
			// now reports about every 5 s; providers enabled later are not requested.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_INTERVAL, 0, mLocationListener);
			}
		}
	}

	public void stopLocationService() {
		// removeUpdates also drops single requests from startGetLastKnownLocationService, because
		// they use the same listener.
		mLocationServiceStarted = false;
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		synchronized (mRecentLocations) {
			mRecentLocations.clear();
		}
	}

	/**
	 * Asks every enabled provider for one fresh fix (for the next check-in).
	 */
	public void startGetLastKnownLocationService() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// The single fix arrives on the main thread through mLocationListener. It lands in
				// mRecentLocations even when the location service is off.
				locationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
			}
		}
	}

	/**
	 * The newest fix received while the location service runs; without one, the last known fix
	 * unless recentOnly. Null when there is none.
	 */
	public Location getBestLocationToUpdate(boolean recentOnly) {
		synchronized (mRecentLocations) {
			if (!mRecentLocations.isEmpty()) {
				// This is the last fix to arrive, not necessarily the one with the latest time.
				return mRecentLocations.get(mRecentLocations.size() - 1);
			}
		}
		return recentOnly ? null : getLastKnownLocation();
	}

	/**
	 * The newest fix of the last intervalMs milliseconds taken after from, or null.
	 */
	public Location getRecentLocationToDraw(Location from, int intervalMs) {
		Location newest = getBestLocationToUpdate(true);
		// from must be non-null. With intervalMs 30000, a newest fix that is 40 s old, or not
		// later than from, gives null. This keeps the same fix from being drawn twice.
		if (newest == null || newest.getTime() <= from.getTime()
				|| System.currentTimeMillis() - newest.getTime() > intervalMs) {
			return null;
		}
		return newest;
	}

	/**
	 * With GPS off, shows a dialog that leads to the location settings (unless the given one is
	 * still showing) and returns it; else returns the given dialog.
	 */
	public static AlertDialog checkProvider(AlertDialog dialog, final Activity activity, boolean cancelable) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS counts; a device with only network location still gets the dialog. A dialog
		// that is still showing keeps a second one from stacking.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| (dialog != null && dialog.isShowing())) {
			return dialog;
		}
		AlertDialog gpsDialog = new AlertDialog.Builder(activity)
				.setMessage(R.string.dialog_gps_off)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.dialog_gps_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.create();
		gpsDialog.show();
		// Callers keep the returned dialog and pass it back on their next call.
		return gpsDialog;
	}

	/**
	 * Sends the current location of the running event to the server; from is 0 for the alarm's
	 * tick, 1 for a check-in after the user moved. Nothing is sent while no fix is known.
	 */
	public void checkInLocation(final int from) {
		// Without a recent fix, the last known one is sent, however old it is.
		Location location = getBestLocationToUpdate(false);
		if (location == null) {
			Logger.log(TAG, "check in " + from + ": no location");
			return;
		}
		RestServiceFunction restServiceFunction = new RestServiceFunction();
		restServiceFunction.setCallback(new RestServiceCallback() {
			@Override
			public void onSuccessRestCall(String result, int requestId) {
				Logger.log(TAG, "check in " + from + ": " + result);
			}

			@Override
			public void onFailedRestCall(String result, int requestId) {
				Logger.log(TAG, "check in " + from + " failed: " + result);
			}
		});
		// from is passed as the request id, so both callbacks report it.
		restServiceFunction.callRestService(this, RestServiceFunction.HTTP_METHOD_POST,
				getString(R.string.wom_rest_base_url) + getString(R.string.rest_check_in),
				RESTRequestBodyFactory.getLocationJSON(getAuthToken(), location), from);
	}

	/**
	 * Checks the location in every TRACKING_INTERVAL through TrackingAlarm_, the first time at once
	 * when checkInNow.
	 */
	public void scheduleAlarm(boolean checkInNow) {
		// setRepeating replaces an earlier alarm with an equal PendingIntent, so calling this
		// twice does not double the check-ins.
		long first = System.currentTimeMillis() + (checkInNow ? 0 : TRACKING_INTERVAL);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE))
				.setRepeating(AlarmManager.RTC_WAKEUP, first, TRACKING_INTERVAL, trackingAlarmIntent());
	}

	public void cancelTrackingAlarm() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(trackingAlarmIntent());
	}

	private PendingIntent trackingAlarmIntent() {
		// The intent has request code 0 and no extras, so scheduleAlarm and cancelTrackingAlarm
		// build equal intents and the cancel matches.
		return PendingIntent.getBroadcast(this, 0, new Intent(this, TrackingAlarm_.class), 0);
	}

	/**
	 * Notifies (EventNotificationAlarm_) EVENT_EXPIRING_WARNING_MINUTES before the event ends, when
	 * it lasts that long, and when it ends; replaces the alarms of an earlier call.
	 */
	public void scheduleEventNotificationAlarm(int secondsUntilExpiry) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The long multiplication keeps values above 2,147,483 s from overflowing int.
		long expiry = System.currentTimeMillis() + secondsUntilExpiry * 1000L;
		PendingIntent expiring = eventNotificationIntent(EVENT_EXPIRING_REQUEST, false);
		// With 600 s left, the warning fires 300 s from now. With exactly 300 s or less there is
		// no warning, and an earlier one is cancelled.
		if (secondsUntilExpiry > EVENT_EXPIRING_WARNING_MINUTES * 60) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, expiry - EVENT_EXPIRING_WARNING_MINUTES * 60 * 1000L, expiring);
		} else {
			alarmManager.cancel(expiring);
		}
		// This replaces any earlier expiry alarm, since the PendingIntent is equal.
		alarmManager.set(AlarmManager.RTC_WAKEUP, expiry, eventNotificationIntent(EVENT_EXPIRED_REQUEST, true));
	}

	public void cancelEventNotificationAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(eventNotificationIntent(EVENT_EXPIRING_REQUEST, false));
		alarmManager.cancel(eventNotificationIntent(EVENT_EXPIRED_REQUEST, true));
	}

	private PendingIntent eventNotificationIntent(int requestCode, boolean expired) {
		Intent intent = new Intent(this, EventNotificationAlarm_.class)
				.putExtra("minute", EVENT_EXPIRING_WARNING_MINUTES)
				.putExtra("expired", expired);
		// Extras do not tell PendingIntents apart, so the request codes keep the two alarms
		// separate. FLAG_UPDATE_CURRENT refreshes their extras.
		return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Sound ids are SoundPool's, in the order initSounds loads them: 1 = the emergency alarm beep.
	 */
	private void initSounds() {
		// With at most one stream, a new play stops the one already playing. Loading is
		// asynchronous, and a play before it finishes sounds nothing.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.load(this, R.raw.emergency_alarm, 1);
	}

	public void playSound(int soundId) {
		// The stream id is kept for stopSound. Playing the same sound again overwrites it.
		mSoundStreams.put(soundId, mSoundPool.play(soundId, 1, 1, 1, 0, 1f));
	}

	public void stopSound(int soundId) {
		// An id that was never played maps to stream 0, and stopping that does nothing.
		mSoundPool.stop(mSoundStreams.get(soundId));
	}

	/**
	 * Safer Streets' region monitoring: SaferStreetsRegionMonitoringAlarm every fifteen minutes, from the
	 * start of the app until the network is lost (ConnectivityChangedReceiver).
	 */
	public void startSaferStreetsRegionMonitoringService() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, regionMonitoringIntent());
	}

	public void stopSaferStreetsRegionMonitoringService() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(regionMonitoringIntent());
	}

	private PendingIntent regionMonitoringIntent() {
		// This alarm has request code 0 like the tracking alarm, but it targets a different
		// component, so the two never match.
		return PendingIntent.getBroadcast(this, 0, new Intent(this, SaferStreetsRegionMonitoringAlarm.class), 0);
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
		// A region PhoneNumberUtil does not know gives code 0, and then null is returned.
		String iso = mUser != null && mUser.getMobileCountry() != null
				? mUser.getMobileCountry() : Locale.getDefault().getCountry();
		int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
		if (phoneCode == 0) {
			return null;
		}
		// The country's name is in the device's language.
		return new Country(iso.toUpperCase(Locale.US), String.valueOf(phoneCode), new Locale("", iso).getDisplayCountry());
	}

	/**
	 * The region a parsed phone number is sent with: the picked one, or the one of another
	 * country's "+" prefix typed with the number.
	 */
	public static String getRegionCode(Phonenumber.PhoneNumber number, String pickedRegion) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		// A picked "US" with a +44 number yields the number's region. A picked "CA" with a +1
		// number stays "CA", because the codes match.
		return number.getCountryCode() == phoneUtil.getCountryCodeForRegion(pickedRegion)
				? pickedRegion : phoneUtil.getRegionCodeForNumber(number);
	}

	/**
	 * The ISO region of getUserCountry(), or null.
	 */
	public String getCountryISO() {
		Country country = getUserCountry();
		return country == null ? null : country.getCountryCode();
	}

	public CountryPicker getCountryPicker() {
		// The picker is created once, on first use.
		if (mCountryPicker == null) {
			mCountryPicker = new CountryPicker();
		}
		return mCountryPicker;
	}
}
