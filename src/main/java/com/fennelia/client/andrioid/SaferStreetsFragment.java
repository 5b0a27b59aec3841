/*
 * Shows a map screen that rates the safety of the grid cell under the map's centre and plots that
 * cell's crimes as markers. onCreate reads the arguments, logs an analytics event when a
 * push-notification location is present, and requests crime descriptions for the local cache if
 * none are stored; onCreateView then loads the map asynchronously. onMapReady centres on the
 * triggering or last known location. Map moves, address picks and my-location taps all call
 * getSaferStreetsCrimeReportForOneGridIfValid, which posts a grid request unless the pin is still
 * inside the last grid's bounds. Both REST replies come back through onSuccessRestCall, matched by
 * request id.
 */
package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.CrimeDescription;
import com.fennelia.client.andrioid.model.CrimeList;
import com.fennelia.client.andrioid.model.CrimeTrend;
import com.fennelia.client.andrioid.model.GridCrimeReport;
import com.fennelia.client.andrioid.model.Place;
import com.fennelia.client.andrioid.util.DoGoogleAPIAutoCompleteThread;
import com.fennelia.client.andrioid.util.LayoutHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.SaferStreetsUtil;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.fennelia.client.andrioid.view.MySupportMapFragment;
import com.fennelia.client.andrioid.view.TouchableWrapper;
import com.segment.analytics.Properties;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ollie.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

public class SaferStreetsFragment extends BaseFragment implements
		View.OnClickListener, OnMapReadyCallback, RestServiceCallback,
		TouchableWrapper.UpdateMapAfterUserInterection, GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnInfoWindowClickListener {
	/**
	 * Receives the failure notice from onFailedRestCall for either request; that method calls it
	 * without checking, so a listener must be set before any request can fail.
	 */
	public interface OnRestServiceCallFailedListener {
		void onRestServiceCallFailed();
	}

	private OnRestServiceCallFailedListener mOnRestServiceCallFailedListener;

	public OnRestServiceCallFailedListener getOnRestServiceCallFailedListener() {
		return mOnRestServiceCallFailedListener;
	}

	public void setOnRestServiceCallFailedListener(
			OnRestServiceCallFailedListener onRestServiceCallFailedListener) {
		this.mOnRestServiceCallFailedListener = onRestServiceCallFailedListener;
	}

	private static final String TAG = "SaferStreetsFragment";
	/**
	 * Used both as the zoom when centring the map and as the lowest camera zoom at which a grid
	 * request is sent, so zooming out below 16 stops all grid requests.
	 */
	private static final int DEFAULT_GMAPS_ZOOM = 16;

	// UI
	private EditText saferStreetsFieldAddress;
	private TextView safetyRating;
	private RelativeLayout saferStreetRatingLayout;
	private TextView saferStreetsRecentCrimesDataPeriodeTextView;

	// crimeTypeDescriptionDialog
	private Dialog crimeTypeDescriptionDialog;
	private TextView textTitle, textContent;
	private ImageView icon;
	private Button tryAgainButton;

	// triggering location
	private String triggeringGridId, triggeringCrimeType, triggeringCrimeCount;

	private MainActivity mainActivity;
	private WOMApplication app;
	/**
	 * Set only from the fragment arguments; when non-null, onMapReady centres on it instead of the
	 * application's last known location.
	 */
	private Location triggeringLocation;

	// map
	private MySupportMapFragment mySupportMapFragment;
	private GoogleMap saferStreetsMap;
	/**
	 * Bounds of the last grid reply. It is null until the first reply arrives and is cleared
	 * before each city retry, so the next request is not skipped.
	 */
	private LatLngBounds mCurretnGridLatLngBounds;

	// initiate restServiceFunction before calling any REST API related methods
	private RestServiceFunction restServiceFunction = new RestServiceFunction();

	/**
	 * Request ids passed to callRestService and switched on in onSuccessRestCall to tell the two
	 * replies apart.
	 */
	private final int SAFER_STREETS_CRIME_REPORT_FOR_ONE_GRID_REQUEST = 0;
	private final int SAFER_STREETS_FETCH_CRIME_DESCRIPTION_REQUEST = 1;

	/**
	 * Resolved once in onCreate and chosen by changeSafetyRatingBackgroundColor from the rating
	 * text.
	 */
	private int greenColor, yellowColor,
			redColor, greyColor;

	/**
	 * City sent with each grid request. It starts from the application's place and is replaced by
	 * the locality of a picked address or by re-geocoding when a grid comes back without a rating.
	 */
	private String mCity;

	/**
	 * Allows one city re-geocode after an unrated grid reply. It is set false once the retry
	 * request is sent, and back to true after a rated reply or after the not-supported dialog.
	 */
	private boolean doGeocodeOnceAgain;

	private BitmapDescriptor mViolentBitmapDescriptor;
	private BitmapDescriptor mNonViolentBitmapDescriptor;

	/**
	 * Number of info windows opened while plotting the current grid; it is reset to 0 before each
	 * plot, and plotCrimeReportMarkers only looks for a match while it is below 1.
	 */
	private int mTotalOpennedInfoWindow;

	/**
	 * Crime types whose markers may open their info window during the next plot; refilled for each
	 * rated grid and shrunk as matches are found.
	 */
	private List<String> mCrimeTypeToBeShowedList;

	public SaferStreetsFragment() {

	}

	/**
	 * initiateUIElements uses mainActivity, which onCreate has already set, and must run before
	 * updateUIForUnsupportedCities touches the rating views. The out-of-coverage text and grey
	 * colour stay until a rated grid arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "oncreateview");
		View layout = inflater.inflate(R.layout.fragment_safer_streets,
				container, false);

		initiateUIElements(layout);

		setUpMap();

		updateUIForUnsupportedCities();

		return layout;
	}

	/**
	 * Binds the views, fonts and listeners; search taps and the keyboard search action both lead
	 * to showGeocodingDialogAsync.
	 */
	private void initiateUIElements(View layout) {
		saferStreetRatingLayout = (RelativeLayout) layout
				.findViewById(R.id.ss_rating_layout);
		safetyRating = (TextView) layout.findViewById(R.id.ss_safety_rating);
		saferStreetsRecentCrimesDataPeriodeTextView = (TextView) layout
				.findViewById(R.id.ss_recent_crime_data_period);

		saferStreetsFieldAddress = (EditText) layout
				.findViewById(R.id.safer_streets_field_address);
		ImageView searchIcon = (ImageView) layout.findViewById(R.id.search_icon);
		Button watchOverMeButton = (Button) layout
				.findViewById(R.id.ss_watch_over_me_now_button);

		// set Typeface
		safetyRating.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
				"ProximaNova-Semibold.otf"));
		saferStreetsRecentCrimesDataPeriodeTextView.setTypeface(TypeFaceHelper
				.getTypeface(mainActivity, "ProximaNova-Light.otf"));
		watchOverMeButton
				.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
						"ProximaNova-Semibold.otf"));

		// add listener
		searchIcon.setOnClickListener(this);
		watchOverMeButton.setOnClickListener(this);
		saferStreetRatingLayout.setOnClickListener(this);
		saferStreetsFieldAddress
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning false lets the editor's default action handling continue after
						// the lookup starts.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							showGeocodingDialogAsync();
						}
						return false;
					}
				});
	}

	/**
	 * The map is obtained asynchronously, so every map use happens from onMapReady onward; the
	 * progress dialog covers the wait.
	 */
	private void setUpMap() {
		// Loading map
		showProgressDialog();
		mySupportMapFragment = (MySupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.safer_streets_map);
		mySupportMapFragment.getMapAsync(this);
	}

	/**
	 * Pin icons are built once here and reused for every marker. The fragment registers itself for
	 * location-button, info-window and touch-wrapper callbacks before the first request.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		Logger.log(TAG, "onMapReady ");
		mViolentBitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.safer_streets_violent_map_pin);
		mNonViolentBitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.safer_streets_non_violent_map_pin);

		saferStreetsMap = googleMap;
		saferStreetsMap.setOnMyLocationButtonClickListener(this);

		mySupportMapFragment.setUpdateMapAfterUserInterection(this);

		// Enable MyLocation Button in the Map
		saferStreetsMap.setMyLocationEnabled(true);

		saferStreetsMap.getUiSettings().setMapToolbarEnabled(false);

		saferStreetsMap.setOnInfoWindowClickListener(this);

		// The camera is always moved before the request, because
		// getSaferStreetsCrimeReportForOneGridIfValid reads the camera zoom, and zooming to 16
		// lets that check pass.
		if (triggeringLocation == null) {
			movePinLocationToCurrentUserPositionThenPullData();
		}

		else {
			LatLng triggeringLatLng = new LatLng(
					triggeringLocation.getLatitude(),
					triggeringLocation.getLongitude());
			movePinLocationAndZoomToDefault(triggeringLatLng);
			getSaferStreetsCrimeReportForOneGridIfValid(triggeringLatLng,
					mCity);
		}
	}

	/**
	 * Requires the application to hold a last known location; its coordinates become the pin and
	 * the first grid request.
	 */
	private void movePinLocationToCurrentUserPositionThenPullData() {
		Location currentLocation = app.getLastKnownLocation();
		LatLng pinLatlng = new LatLng(currentLocation.getLatitude(),
				currentLocation.getLongitude());
		movePinLocationAndZoomToDefault(pinLatlng);
		getSaferStreetsCrimeReportForOneGridIfValid(pinLatlng, mCity);
	}

	/**
	 * Moves the camera but keeps the current zoom, unlike movePinLocationAndZoomToDefault, which
	 * also resets it to 16.
	 */
	private void movePinLocation(LatLng latLngTarget) {
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newLatLng(latLngTarget);
		saferStreetsMap.moveCamera(cameraUpdate);
	}

	private void movePinLocationAndZoomToDefault(LatLng latLngTarget) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				latLngTarget, DEFAULT_GMAPS_ZOOM);
		saferStreetsMap.moveCamera(cameraUpdate);
	}

	/**
	 * Sends a request when there are no stored bounds or the pin lies outside them, and only at
	 * zoom 16 or closer. For example, after a grid reply the pin can be dragged within that cell
	 * with no new calls; crossing its edge sends one. The reply arrives later in
	 * onSuccessRestCall.
	 */
	private void getSaferStreetsCrimeReportForOneGridIfValid(LatLng pinLatlng,
			String city) {
		boolean canCallApi = true;
		if (mCurretnGridLatLngBounds != null) {
			if (!mCurretnGridLatLngBounds.contains(pinLatlng)) {
				canCallApi = true;
			} else {
				canCallApi = false;
			}
		}

		if (canCallApi) {
			if (saferStreetsMap.getCameraPosition().zoom >= DEFAULT_GMAPS_ZOOM) {
				showProgressDialog();
				JSONObject jsonObject = RESTRequestBodyFactory
						.getSaferStreetsCrimeReportForOneGridJSON(city,
								pinLatlng);
				restServiceFunction.callRestService(
						getActivity().getApplicationContext(),
						RestServiceFunction.HTTP_METHOD_POST,
						getString(R.string.safer_streets_rest_base_url)
								+ getString(R.string.rest_safer_streets_crime_report_for_one_grid),
						jsonObject,
						SAFER_STREETS_CRIME_REPORT_FOR_ONE_GRID_REQUEST);
			}
		}
	}

	/**
	 * show a simple dialog with an OK button; used for NULL address, address
	 * not found or unsupported city
	 *
	 * @param dialogMessage
	 */
	private void showDialog(String dialogMessage) {
		// Non-cancelable dialog, so only its OK button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setMessage(dialogMessage)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDialogAddressNull() {
		showDialog(getString(R.string.safer_streets_address_search_null));
	}

	private void showDialogAddressNotFound() {
		showDialog(getString(R.string.safer_streets_address_not_found));
	}

	/**
	 * Runs before onCreateView, so mainActivity, app, the callback and the colours are ready when
	 * the view and map are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		app = (WOMApplication) mainActivity.getApplication();

		restServiceFunction.setCallback(this);
		app.setScreen(ScreenEnum.SAFER_STREETS);

		// Starts with the one city retry allowed.
		doGeocodeOnceAgain = true;

		// Requires the application to already hold a place; its city seeds mCity for the first
		// grid request.
		mCity = app.getPlace().city;

		greyColor = getResources().getColor(
				R.color.next_button_grey);
		greenColor = getResources().getColor(
				R.color.safety_rating_background_color_green);
		yellowColor = getResources().getColor(
				R.color.safety_rating_background_color_yellow);
		redColor = getResources().getColor(
				R.color.safety_rating_background_color_red);

		mCrimeTypeToBeShowedList = new ArrayList<String>();

		// A triggering location is read from the arguments; the grid id, crime type and count are
		// read only when that location is present.
		Bundle b = getArguments();
		if (b != null) {
			if (!b.isEmpty()) {
				triggeringLocation = (Location) b
						.getParcelable("TRIGGERING LOCATION");
				if (triggeringLocation != null) {
					triggeringGridId = b
							.getString(getString(R.string.param_safer_streets_local_push_notification_grid_id));
					triggeringCrimeType = b
							.getString(getString(R.string.param_safer_streets_local_push_notification_crime_type));
					triggeringCrimeCount = b
							.getString(getString(R.string.param_safer_streets_local_push_notification_crime_count));

					// track that the push notification opened the fragment
					Calendar calendar = Calendar.getInstance(TimeZone
							.getDefault());
					// Timestamp in the device's default time zone with the zone suffix; the US
					// locale keeps the digits and zone text the same on every device.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss z", Locale.US);
					String date = simpleDateFormat.format(calendar.getTime());

					// Collects the notification's grid id, time, user coordinates, crime type,
					// count and an open action as analytics properties.
					Properties properties = new Properties();
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_grid_id),
							triggeringGridId);
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_local_timestamp),
							date);
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_user_latitude),
							triggeringLocation.getLatitude());
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_user_longitude),
							triggeringLocation.getLongitude());
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_crime_type),
							triggeringCrimeType);
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_crime_count),
							triggeringCrimeCount);
					properties.putValue(
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_action),
							mainActivity.getString(R.string.param_safer_streets_local_push_notification_action_open));
					app.segmentIOTrack(
							null,
							mainActivity.getString(R.string.track_safer_streets_local_push_notification_open),
							properties);

				}
			}
		}

		// Runs on every creation, but only sends a request when the local table is empty.
		fetchCrimeDescriptionIfNeeded();
	}

	/**
	 * Checks the local table for any stored description; once a reply has been saved, later
	 * creations skip the request.
	 */
	private void fetchCrimeDescriptionIfNeeded() {
		CrimeDescription crimeDescription = Select.from(
				CrimeDescription.class).fetchSingle();

		if (crimeDescription == null) {
			showProgressDialog();
			JSONObject jsonObject = RESTRequestBodyFactory
					.getCrimeDescriptionJSON("2015-10-15");
			restServiceFunction.callRestService(
					getActivity().getApplicationContext(),
					RestServiceFunction.HTTP_METHOD_POST,
					getString(R.string.safer_streets_rest_base_url)
							+ getString(R.string.rest_safer_streets_fetch_crime_description),
					jsonObject,
					SAFER_STREETS_FETCH_CRIME_DESCRIPTION_REQUEST);
		}
	}

	/**
	 * Dispatches the three clickable views registered in initiateUIElements.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_icon:
			showGeocodingDialogAsync();
			break;

		case R.id.ss_rating_layout:
			// Builds a Location from the camera target, which is the pin position since the pin
			// sits at the map centre.
			Location pinLocation = new Location("");
			LatLng pinLatLng = saferStreetsMap.getCameraPosition().target;
			pinLocation.setLatitude(pinLatLng.latitude);
			pinLocation.setLongitude(pinLatLng.longitude);

			Place pinPlace = SaferStreetsUtil.getPlaceFromLocation(
					getActivity(), pinLocation);
			// No rating dialog is shown when the location cannot be turned into a place.
			if (pinPlace != null) {
				mainActivity.showStreetRatingDialog(pinPlace);
			}
			break;

		case R.id.ss_watch_over_me_now_button:
			mainActivity.popToHomeScreenWithoutShowingMenu();
			break;
		}
	}

	/**
	 * Validates the search text, then runs the address lookup in the background.
	 */
	private void showGeocodingDialogAsync() {

		// Text made only of spaces counts as empty and shows the address-null dialog without a
		// lookup.
		if (saferStreetsFieldAddress.getText().toString().trim().equals("")) {
			showDialogAddressNull();
		} else {
			// The lookup runs off the main thread; its addresses come back here once it is done,
			// unless the screen has been left by then.
			DoGoogleAPIAutoCompleteThread autoCompleteThread = new DoGoogleAPIAutoCompleteThread(
					mainActivity) {
				@Override
				protected void onPostExecute(List<Address> bunchOfAddresses) {
					if (!isAdded()) {
						return;
					}
					try {
						// A null or empty result shows the not-found dialog; otherwise the user
						// picks from the matches.
						if (bunchOfAddresses == null || bunchOfAddresses.size() == 0) {
							showDialogAddressNotFound();
						} else {
							showAutocompleteAddressDialog(bunchOfAddresses);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// The untrimmed text is sent to the lookup.
			autoCompleteThread.execute(saferStreetsFieldAddress.getText().toString());
		}
	}

	/**
	 * The progress dialog is hidden first for every request id, even when the fragment is no
	 * longer attached.
	 */
	@Override
	public void onSuccessRestCall(String result, int requestId) {
		hideProgressDialog();

		switch (requestId) {
		case SAFER_STREETS_CRIME_REPORT_FOR_ONE_GRID_REQUEST:
			// A grid that comes back after the map was left has no screen to show it on.
			if (!isAdded()) {
				break;
			}
			if (result == null) {
				showToastNullJSONResult();
				break;
			}
			// Parses the reply into a grid whose corner coordinates, safety rating, trends and
			// crime list drive the screen.
			GridCrimeReport currentGrid = parseJSONSaferStreetsCrimeReportForOneGrid(result);

			// The bounds are stored before the rating is checked, so a grid with no rating still
			// suppresses repeat requests while the pin stays inside it; the retry below clears them.
			mCurretnGridLatLngBounds = new LatLngBounds(new LatLng(
					currentGrid.getBottomLeftLat(),
					currentGrid.getBottomLeftLng()), new LatLng(
					currentGrid.getTopRightLat(), currentGrid.getTopRightLng()));

			// Trace: mCity is null and geocoding yields a city, so mCity is set, the bounds are
			// cleared, the grid is requested again and the flag drops to false. If that reply also
			// has no rating, the else branch shows the not-supported dialog and resets the flag. A
			// city that isCityChanged reports as unchanged, or a null geocode, ends at the dialog
			// straight away.
			if (currentGrid.getSafetyRating() == null) {
				if (doGeocodeOnceAgain) {
					Logger.log(TAG, "Do geocode once more...");
					LatLng pinLatLng = saferStreetsMap.getCameraPosition().target;
					String newCity = SaferStreetsUtil.geocodeCity(
							getActivity(), pinLatLng);

					if (newCity != null) {
						if (mCity == null) {
							mCity = newCity;
							mCurretnGridLatLngBounds = null;
							// The flag is cleared after the request is queued; the reply comes
							// later through this callback, where it reads false.
							getSaferStreetsCrimeReportForOneGridIfValid(
									pinLatLng, mCity);
							doGeocodeOnceAgain = false;
						}

						else {
							if (SaferStreetsUtil.isCityChanged(mCity, newCity)) {
								mCity = newCity;
								mCurretnGridLatLngBounds = null;
								getSaferStreetsCrimeReportForOneGridIfValid(
										pinLatLng, mCity);
								doGeocodeOnceAgain = false;
							} else {
								Logger.log(TAG, "City is not changing...");
								showCityNotSupportedDialog(getString(R.string.safer_streets_city_is_not_supported));
								updateUIForUnsupportedCities();
								doGeocodeOnceAgain = true;
							}
						}
					} else {
						Logger.log(TAG, "city is null");
						showCityNotSupportedDialog(getString(R.string.safer_streets_city_is_not_supported));
						updateUIForUnsupportedCities();
						doGeocodeOnceAgain = true;
					}
				} else {
					Logger.log(TAG, "City is not supported...");
					showCityNotSupportedDialog(getString(R.string.safer_streets_city_is_not_supported));
					updateUIForUnsupportedCities();
					doGeocodeOnceAgain = true;
				}
			} else {
				// A rated reply restores the retry, so a later unrated grid may re-geocode again.
				doGeocodeOnceAgain = true;
				pullCrimeReportAndUpdateUI(currentGrid);
			}

			break;

		case SAFER_STREETS_FETCH_CRIME_DESCRIPTION_REQUEST:
			if (result == null) {
				showToastNullJSONResult();
				break;
			}
			// Each parsed description is saved to the local table, which is what makes
			// fetchCrimeDescriptionIfNeeded skip later fetches.
			List<CrimeDescription> crimeDescriptionList = parseJSONSaferStreetsCrimeDescription(result);
			for (CrimeDescription crimeDescription : crimeDescriptionList) {
				crimeDescription.save();
			}
			Logger.log(TAG, crimeDescriptionList.toString());
			break;

		default:
			// do nothing
		}
	}

	/**
	 * Grid dates such as the end date arrive as year-month-day strings.
	 */
	private GridCrimeReport parseJSONSaferStreetsCrimeReportForOneGrid(
			String result) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.fromJson(result, GridCrimeReport.class);
	}

	/**
	 * Sets the rating text and colour, then shows the data period and markers only when the grid
	 * has at least one crime trend; otherwise the period line is hidden and no markers are added.
	 */
	private void pullCrimeReportAndUpdateUI(GridCrimeReport grid) {
		String safetyRating = grid.getSafetyRating();
		// update UI - safety rating
		setSafetyRatingTextView(safetyRating);

		// pull the closes crime period
		List<CrimeTrend> crimeTrends = grid.getCrimeTrend();
		if (crimeTrends != null && crimeTrends.size() > 0) {
			// update UI - crime period
			showCrimePeriod();

			// getString needs an attached fragment, so the period text is skipped otherwise.
			if (isAdded() && mainActivity != null) {
				saferStreetsRecentCrimesDataPeriodeTextView
						.setText(getString(
								R.string.safety_rating_crime_date,
								getMonthNameAndYearFromDate(grid
										.getEndDate())));
			}

			// get two crime type to be opened their markers information
			// automatically
			// get crime report that has highest crime counts
			String topCrimeTrendCrimeType = crimeTrends.get(0)
					.getCrimeType();
			// The first trend entry is taken as the crime type with the most crimes. The list holds
			// this grid's crime types only; a marker that opens its window consumes its type.
			mCrimeTypeToBeShowedList.clear();
			// Example: top trend THEFT with a crime list of THEFT (non-violent), ASSAULT (violent)
			// and ROBBERY (violent) gives [THEFT, ASSAULT]; the loop stops at the first match.
			mCrimeTypeToBeShowedList.add(topCrimeTrendCrimeType);

			// get the first violent crime type that is not the top one
			for (CrimeList crimeList : grid.getCrimeList()) {
				if (crimeList.isViolent()
						&& !crimeList.getCrimeType().equals(
								topCrimeTrendCrimeType)) {
					mCrimeTypeToBeShowedList.add(crimeList.getCrimeType());
					break;
				}
			}

			// Reset before plotting so the new grid may open a window.
			mTotalOpennedInfoWindow = 0;
			plotCrimeReportMarkers(grid.getCrimeList());

		} else {
			// update UI - crime period
			hideCrimePeriod();
		}
	}

	/**
	 * plotting all crime report marker to the map
	 *
	 * @param listOfCrimeList
	 */
	private void plotCrimeReportMarkers(List<CrimeList> listOfCrimeList) {
		Logger.log(TAG, "Plotting Marker");
		// Trace with [THEFT, ASSAULT]: if an ASSAULT marker comes first it opens, the count
		// becomes 1 and ASSAULT is removed; no later marker is checked, so THEFT never opens. At
		// most one window opens per plot.
		boolean openMarkerInfoWindow = false;
		for (CrimeList crimeList : listOfCrimeList) {
			LatLng position = new LatLng(crimeList.getLatitude(),
					crimeList.getLongitude());
			BitmapDescriptor bitmapDescriptor;
			if (crimeList.isViolent())
				bitmapDescriptor = mViolentBitmapDescriptor;
			else
				bitmapDescriptor = mNonViolentBitmapDescriptor;

			// check whether this marker need to open their info window
			if (mTotalOpennedInfoWindow < 1) {
				// Sentinel meaning no queued type matched this marker, so nothing is removed from
				// the list.
				int indexToBeRemovedFromList = -99;

				for (int i = 0; i < mCrimeTypeToBeShowedList.size(); i++) {
					String crimeType = mCrimeTypeToBeShowedList.get(i);

					if (crimeList.getCrimeType().equals(crimeType)) {
						openMarkerInfoWindow = true;
						mTotalOpennedInfoWindow++;
						indexToBeRemovedFromList = i;
						break;
					}
				}

				// remove this crime type from list once one of its markers
				// has its info window opened
				if (indexToBeRemovedFromList != -99)
					mCrimeTypeToBeShowedList.remove(indexToBeRemovedFromList);
			}
			addMarkerToMap(position, crimeList.getCrimeType(), bitmapDescriptor,
					openMarkerInfoWindow);
			// Reset so only the matching marker opens its window.
			openMarkerInfoWindow = false;
		}
	}

	private void addMarkerToMap(LatLng latlng, String title,
			BitmapDescriptor bitmapDescriptor, boolean openMarkerInfoWindow) {
		// The crime type becomes the marker title, which onInfoWindowClick later uses to look up
		// the description.
		Marker marker = saferStreetsMap.addMarker(new MarkerOptions()
				.position(latlng).title(title).icon(bitmapDescriptor));
		if (openMarkerInfoWindow) {
			marker.showInfoWindow();
		}
	}

	/**
	 * Full month name and four-digit year in the device's locale, used for the data period line.
	 */
	private String getMonthNameAndYearFromDate(Date date) {
		DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy",
				Locale.getDefault());
		return dateFormat.format(date);
	}

	/**
	 * The registered adapter builds each CrimeDescription itself, so the builder's date format
	 * does not apply to these objects; the type token tells Gson to parse a JSON array into a
	 * list.
	 */
	private List<CrimeDescription> parseJSONSaferStreetsCrimeDescription(
			String result) {
		Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.registerTypeAdapter(CrimeDescription.class,
						new crimeDescriptionApiDeserializer()).create();

		Type crimeDescriptionListType = new TypeToken<List<CrimeDescription>>() {
		}.getType();

		return gson.fromJson(result, crimeDescriptionListType);
	}

	// a deserializer to handle this kind of date format:
	// 2016-01-14T17:15-05:15
	private class crimeDescriptionApiDeserializer implements
			JsonDeserializer<CrimeDescription> {

		/**
		 * Expects id, violent, name, description, created_at and updated_at on each object; their
		 * values feed the CrimeDescription constructor.
		 */
		@Override
		public CrimeDescription deserialize(JsonElement jElement, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mmZ", Locale.US);
			JsonObject jObject = jElement.getAsJsonObject();

			int crimeTypeId = jObject.get("id").getAsInt();
			boolean violent = jObject.get("violent").getAsBoolean();
			String name = jObject.get("name").getAsString();
			String description = jObject.get("description").getAsString();
			Date createdAt = null;
			Date updatedAt = null;

			try {
				// A trailing Z is turned into +0000 because the Z pattern letter parses numeric
				// offsets only. If created_at fails to parse, updated_at is not attempted, and
				// both dates stay null.
				createdAt = sdf.parse((jObject.get("created_at")
						.getAsString()).replaceAll("Z$", "+0000"));
				updatedAt = sdf.parse((jObject.get("updated_at")
						.getAsString()).replaceAll("Z$", "+0000"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return new CrimeDescription(createdAt, crimeTypeId, description,
					name, updatedAt, violent);
		}

	}

	/**
	 * Shows the out-of-coverage text, which falls to the grey default colour, and hides the period
	 * line.
	 */
	private void updateUIForUnsupportedCities() {
		setSafetyRatingTextView(getString(R.string.safer_streets_out_of_coverage_area));
		hideCrimePeriod();
	}

	/**
	 * The colour is set first from the same string; the string must be non-null, since switching
	 * on a null String throws.
	 */
	private void setSafetyRatingTextView(String safetyRating) {
		changeSafetyRatingBackgroundColor(safetyRating);
		this.safetyRating.setText(safetyRating);
	}

	private void hideCrimePeriod() {
		saferStreetsRecentCrimesDataPeriodeTextView.setVisibility(View.GONE);
	}

	private void showCrimePeriod() {
		saferStreetsRecentCrimesDataPeriodeTextView.setVisibility(View.VISIBLE);

	}

	/**
	 * Exact, case-sensitive matches: "MODERATE" gives yellow, while any other text, including the
	 * out-of-coverage message, gives grey.
	 */
	private void changeSafetyRatingBackgroundColor(String safetyRating) {
		switch (safetyRating) {
		case "MODERATELY SAFE":
			saferStreetRatingLayout.setBackgroundColor(greenColor);
			break;

		case "MODERATE":
			saferStreetRatingLayout.setBackgroundColor(yellowColor);
			break;

		case "LOW SAFETY":
			saferStreetRatingLayout.setBackgroundColor(redColor);
			break;

		default:
			saferStreetRatingLayout.setBackgroundColor(greyColor);
			break;
		}

	}

	private void showToastNullJSONResult() {
		Toast.makeText(mainActivity, getString(R.string.error_common),
				Toast.LENGTH_LONG).show();
	}

	private void showCityNotSupportedDialog(String errorMessage) {
		showDialog(errorMessage);
	}

	private void showAutocompleteAddressDialog(
			final List<Address> bunchOfAddress) throws JSONException {
		// The chosen row fills the search field, sets the city from the address locality and
		// requests that location's grid.
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(getString(R.string.dialog_select_an_address));

		// Each option joins the first two address lines, giving for example "1 Main St
		// Springfield" when both exist, or the first line alone.
		CharSequence[] optionArray = new CharSequence[bunchOfAddress.size()];

		for (int i = 0; i < bunchOfAddress.size(); i++) {
			optionArray[i] = bunchOfAddress.get(i).getAddressLine(0)
					+ (bunchOfAddress.get(i).getAddressLine(1) == null ? "" : " "
							+ bunchOfAddress.get(i).getAddressLine(1));
		}

		builder.setItems(optionArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Address singleTempAddress = bunchOfAddress.get(which);
				saferStreetsFieldAddress.setText(optionArray[which]);

				double tempLat = bunchOfAddress.get(which).getLatitude();
				double tempLong = bunchOfAddress.get(which).getLongitude();
				LatLng pinLatLng = new LatLng(tempLat, tempLong);

				// A null locality makes mCity null; an unrated reply then re-geocodes the city
				// through the retry path.
				mCity = singleTempAddress.getLocality();

				// The request is sent before the camera moves; the zoom check reads the current
				// zoom, which movePinLocation keeps.
				getSaferStreetsCrimeReportForOneGridIfValid(pinLatLng, mCity);
				movePinLocation(pinLatLng);

			}
		});
		builder.show();
	}

	/**
	 * Both request types report failure through the same listener.
	 */
	@Override
	public void onFailedRestCall(String result, int requestId) {
		hideProgressDialog();
		Logger.log(TAG, "onFailedRestCall" + requestId);
		mOnRestServiceCallFailedListener.onRestServiceCallFailed();
	}

	/**
	 * Called by the touch wrapper after the user moves the map; the camera target becomes the pin,
	 * and a request is sent only if it has left the current grid.
	 */
	@Override
	public void onUpdateMapAfterUserInteraction() {
		LatLng mapTargetLatLng = saferStreetsMap.getCameraPosition().target;
		movePinLocation(mapTargetLatLng);
		getSaferStreetsCrimeReportForOneGridIfValid(mapTargetLatLng, mCity);
	}

	@Override
	public void onUpdateMapBeforeUserInteraction() {
	}

	/**
	 * getMyLocation can be null before a fix, and the resulting exception is caught and logged.
	 * Returning false lets the map carry out its default move to the user's position.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		Location mapLocation = saferStreetsMap.getMyLocation();
		try {
			double latitude = mapLocation.getLatitude();
			double longitude = mapLocation.getLongitude();
			Logger.log(TAG, "onMyLocation" + latitude + "--" + longitude);
			LatLng pinLatLng = new LatLng(latitude, longitude);
			getSaferStreetsCrimeReportForOneGridIfValid(pinLatLng, mCity);

		} catch (NullPointerException e) {
			Logger.log(TAG, "map location is null");
		}

		return false;
	}

	/**
	 * Descriptions are looked up by the title in upper case, so a stored name must equal the
	 * upper-case crime type to be found; no match shows nothing.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		String markerTitleUpperCase = marker.getTitle().toUpperCase();
		CrimeDescription crimeDescription = Select
				.from(CrimeDescription.class)
				.where("name = ?", markerTitleUpperCase).fetchSingle();

		if (crimeDescription != null) {
			showCrimeTypeDescriptionDialog(marker.getTitle(),
					crimeDescription.description, "CRIME_DESCRIPTION", false);
		}
	}

	// crime type description dialog
	private void showCrimeTypeDescriptionDialog(String title, String content,
			String imageName, final boolean showTryAgainButton) {
		// The dialog and its views are built once and kept in fields, so later calls only update
		// the text, icon and button.
		if (crimeTypeDescriptionDialog == null) {
			crimeTypeDescriptionDialog = new Dialog(getActivity(),
					R.style.MyDialog);

			crimeTypeDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			crimeTypeDescriptionDialog.setCancelable(false);
			crimeTypeDescriptionDialog.setContentView(R.layout.dialog_promo_code_response_or_crime_type_description);

			/** Finding views. **/
			textTitle = (TextView) crimeTypeDescriptionDialog.findViewById(R.id.dialog_promo_code_response_title);
			textContent = (TextView) crimeTypeDescriptionDialog.findViewById(R.id.dialog_promo_code_response_content);
			icon = (ImageView) crimeTypeDescriptionDialog.findViewById(R.id.dialog_promo_code_response_icon);
			ImageView imageClose = (ImageView) crimeTypeDescriptionDialog.findViewById(R.id.dialog_promo_code_response_button_close);
			tryAgainButton = (Button) crimeTypeDescriptionDialog.findViewById(R.id.dialog_promo_code_response_try_again_button);

			/*** Set TypeFaces. ***/
			textTitle.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
					"ProximaNova-Bold.otf"));
			textContent.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
					"ProximaNova-Regular.otf"));

			imageClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					crimeTypeDescriptionDialog.dismiss();
				}
			});

		}

		// The only caller here passes false, so the try-again button stays hidden for crime
		// descriptions.
		if (showTryAgainButton) {
			tryAgainButton.setVisibility(View.VISIBLE);
			tryAgainButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(), "ProximaNova-Semibold.otf"));
			tryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					crimeTypeDescriptionDialog.dismiss();
				}
			});
		} else {
			tryAgainButton.setVisibility(View.GONE);
		}

		textTitle.setText(title);
		textContent.setText(content);
		// The image name is turned into a drawable resource id for the icon.
		icon.setImageResource(LayoutHelper
				.convertImageNametoResourceId(imageName));
		crimeTypeDescriptionDialog.show();
	}
}
