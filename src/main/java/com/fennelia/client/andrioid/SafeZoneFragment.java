/*
 * Lets the user add a new safe zone or edit a stored one, taking the zone's position from the map
 * camera's centre and its address from a search box or from reverse geocoding after the map is
 * dragged. onCreateView reads the "position" argument (-1 means a new zone), fills the fields from
 * the app's safe zone list and requests the map asynchronously. onMapReady then centres the camera
 * and hooks up the drag callbacks. submitSafeZoneRequest validates the input and sends a POST or
 * PUT. onSuccessRestCall stores the returned list, registers the zone's geofence and opens the
 * place list, so mMap must already be set before a submit or a map callback uses it.
 */
package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.SafeZoneVO;
import com.fennelia.client.andrioid.model.SimpleGeofence;
import com.fennelia.client.andrioid.util.DoGoogleAPIAutoCompleteThread;
import com.fennelia.client.andrioid.util.LayoutHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.fennelia.client.andrioid.view.CustomScrollView;
import com.fennelia.client.andrioid.view.MySupportMapFragment;
import com.fennelia.client.andrioid.view.TouchableWrapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeZoneFragment extends BaseFragment implements RestServiceCallback, TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {

    private static final String TAG = "SafeZoneFragment";

    /**
     * Passed as the accuracy argument of getSafeZoneJSON for both new and edited zones, so the
     * user never chooses it.
     */
    private static final float DEFAULT_ACCURACY = 500;
    /**
     * Null until onMapReady runs; setUpMapIfNeeded checks it so a second onCreateView does not
     * request the map again.
     */
    private GoogleMap mMap;
    private RestServiceFunction restServiceFunction = new RestServiceFunction();

    private EditText textPlaceName;
    private SearchView textAddress;
    private CheckBox checkBoxCheckIn;
    private TextView checkBoxText;
    private ImageView imageLocation;
    /**
     * Index into app.getSafeZoneList() of the zone being edited, or -1 in add mode; it is read
     * again from the arguments on each onCreateView.
     */
    private int position;
    /**
     * Only set in edit mode; initializeUIforMap, the PUT branch and the geofence removal read it
     * only when position is not -1.
     */
    private SafeZoneVO safeZoneVO;
    private CustomScrollView layout;
    /**
     * Comes from the arguments, not from what the user types; it only chooses the analytics event
     * sent after a new "Home" or "Work" zone is saved.
     */
    private String zoneName;
    private RelativeLayout mapLayout;

    private WOMApplication app;
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts assume the fragment is hosted by MainActivity in a WOMApplication; the rest
        // of the class uses these cached references.
        app = (WOMApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "oncreateview");
        // Set again on every view creation so REST results reach this instance.
        restServiceFunction.setCallback(this);
        app.setScreen(ScreenEnum.SAFEZONE);
        // The layout is held in a field and outlives this fragment's view, so it is detached
        // from any old parent before a new one is inflated and returned.
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        try {
            // If inflation throws, the exception is only printed and the layout keeps its
            // previous value, which may still be null; the findViewById calls below then act on
            // that value.
            layout = (CustomScrollView) inflater.inflate(R.layout.fragment_safe_zone, null);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        textAddress = (SearchView) layout.findViewById(R.id.safe_zone_field_address);
        textPlaceName = (EditText) layout.findViewById(R.id.safe_zone_place_name);
        mapLayout = (RelativeLayout) layout.findViewById(R.id.safe_zone_layout_map);
        layout.addInterceptScrollView(mapLayout);
        checkBoxCheckIn = (CheckBox) layout.findViewById(R.id.safe_zone_check_box);
        imageLocation = (ImageView) layout.findViewById(R.id.safe_zone_image_center);
        checkBoxText = (TextView) layout.findViewById(R.id.safe_zone_check_box_text);

        // Bottom padding equal to the drawable's own height moves the picture up by that height
        // inside the view; a 48 px tall drawable gets 48 px of empty space below it.
        int padding = imageLocation.getDrawable().getIntrinsicHeight();
        imageLocation.setPadding(0, 0, 0, padding);

        // Without a loaded list there is nothing to index, so the user is sent home; the layout is
        // still returned, but without listeners, field values or map setup.
        if (app.getSafeZoneList() == null) {
            mainActivity.popToHomeScreenThenShowMenu();
        } else {
            textAddress.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    // Returning false leaves typing to the SearchView's default handling, so no
                    // lookup runs per keystroke.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s)
                {
                    showDialogAsync();
                    return true;
                }
            });

            Bundle bundle = getArguments();
            // A missing "position" key falls back to -1 and so opens add mode; any other value
            // must be a valid index into the safe zone list.
            position = bundle.getInt("position", -1);
            zoneName = bundle.getString("zoneName");
            if (position == -1) {
                changeAddressText("");
                textPlaceName.setText("");
                checkBoxCheckIn.setChecked(false);
            } else {
                safeZoneVO = app.getSafeZoneList().get(position);
                textPlaceName.setText(safeZoneVO.zoneName);
                checkBoxCheckIn.setChecked(safeZoneVO.autoConfirmSafety);
                if (safeZoneVO.zoneAddress != null) {
                    changeAddressText(safeZoneVO.zoneAddress);
                } else {
                    LatLng latLng = new LatLng(safeZoneVO.latitude, safeZoneVO.longitude);
                    String address = getAddressFromLocation(latLng);
                    changeAddressText(address);
                }
            }
            // Called after position and safeZoneVO are set, because onMapReady reads them to
            // choose where to centre the camera.
            setUpMapIfNeeded();

            checkBoxText.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                    "ProximaNova-Regular.otf"));
            textPlaceName.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                    "ProximaNova-Regular.otf"));
            checkBoxCheckIn.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                    "ProximaNova-Regular.otf"));
        }
        return layout;
    }

    private void showDialogAsync() {
        // A query that is empty or only whitespace shows a dialog and starts no lookup.
        if (textAddress.getQuery().toString().trim().equals("")) {
            showDialogAddressNull();

        } else {
            // The address lookup runs on the task's background thread; its result is shown on
            // the UI thread, unless the screen has been left by then.
            new DoGoogleAPIAutoCompleteThread(mainActivity) {
                @Override
                protected void onPostExecute(List<Address> bunchOfAddress) {
                    // The task may finish after the fragment is detached; getString and dialogs
                    // need an attached fragment, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        if (bunchOfAddress == null || bunchOfAddress.size() == 0) {
                            showDialogAddressNotFound();
                        } else {
                            showAutocompleteAddressDialog(bunchOfAddress);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute(textAddress.getQuery().toString());
        }
    }

    /**
     * Every message dialog shares this builder: it cannot be dismissed by back or outside taps,
     * only by its single OK button.
     */
    private void showDialog(String dialogMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(dialogMessage).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
     * Shows the found addresses so the user can pick one
     * @param bunchOfAddress
     * @throws JSONException
     */
    private void showAutocompleteAddressDialog(final List<Address> bunchOfAddress) throws JSONException {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(getString(R.string.dialog_select_an_address));
        // Each option joins the first two address lines with a space; an absent second line is
        // left out.
        final CharSequence [] optionArray = new CharSequence[bunchOfAddress.size()];
        // For lines "1 Main St" and "Springfield" the option reads "1 Main St Springfield"; if the
        // second line is null it is just "1 Main St".
        for (int i=0;i<bunchOfAddress.size();i++) {
            optionArray[i] = bunchOfAddress.get(i).getAddressLine(0)
                    + (bunchOfAddress.get(i).getAddressLine(1) == null ? "" : " " + bunchOfAddress.get(i).getAddressLine(1));
        }

        builder.setItems(optionArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //updateMap with coordinates of locations
                changeAddressText(optionArray[which].toString());
                // Moving the camera to the chosen address at zoom 16 also changes the camera
                // target, which submitSafeZoneRequest later sends as the zone's coordinates.
                textPlaceName.requestFocus();
                double tempLat = bunchOfAddress.get(which).getLatitude();
                double tempLong = bunchOfAddress.get(which).getLongitude();
                LatLng pinLatLng = new LatLng(tempLat, tempLong);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLatLng, 16));
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        // Does nothing beyond the superclass; the map is set up from onCreateView instead.
        super.onResume();
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // The progress dialog stays up until onMapReady hides it.
            showProgressDialog();
            ((MySupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.safe_zone_map)).getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        MySupportMapFragment mySupportMapFragment = (MySupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.safe_zone_map);
        // Registers this fragment for the before/after interaction callbacks, so map drags hide
        // the keyboard and refresh the address text.
        mySupportMapFragment.setUpdateMapAfterUserInterection(this);
        setUpMap();
        hideProgressDialog();
    }

    private void setUpMap() {
        initializeUIforMap();
    }

    /**
     * UI initialization of map
     * caller: {@link #setUpMap() }
     */
    private void initializeUIforMap() {
        // Shows the my-location layer but hides its button, the zoom controls and the map toolbar.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // In add mode the camera starts at the last known location at zoom 16; if there is none,
        // or the lookup throws IllegalStateException, the camera keeps its default position and
        // the map still opens.
        if (isAddANewPlaceMode()){
            try {
                Location currentLocation = app.getLastKnownLocation();
                if (currentLocation != null) {
                    LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                }
            } catch (IllegalStateException e) {
            }
        } else {
            // In edit mode the camera centres on the stored zone, so submitting without a drag
            // keeps the same coordinates.
            LatLng pinLatLng = new LatLng(safeZoneVO.latitude, safeZoneVO.longitude);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLatLng, 16));
        }
    }

    /**
     * Return true if is add a New Place mode, false is otherwise
     * @return
     */
    private boolean isAddANewPlaceMode() {
        return position == -1 ? true : false;
    }

    /**
     * getAddressFromLocation is used in case in edit place,
     * built in db has no address
     */
    private String getAddressFromLocation(LatLng location) {
        // Geocoder.getFromLocation blocks the calling thread, here the UI thread in onCreateView
        // and after map drags. Only the first result's thoroughfare (street name) is returned,
        // which can itself be null; an IOException or an empty result also gives null.
        Geocoder geocoder = new Geocoder(mainActivity, Locale.US);
        try {
            double latitude = location.latitude;
            double longitude = location.longitude;
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getThoroughfare();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void submitSafeZoneRequest() {
        // The zone is placed at the point under the map centre, not at the device location.
        LatLng pinLatLng = mMap.getCameraPosition().target;
        if (pinLatLng == null) {
            Toast.makeText(getActivity(), getString(R.string.error_missing_location), Toast.LENGTH_LONG).show();
        } else if (textPlaceName.getText().toString().length() <= 0) {
            showNoSafeZoneNameDialog();
        } else {
            showProgressDialog();
            // Only new zones are checked for duplicate names, so an edit that keeps its own name
            // is not rejected; on a duplicate the progress dialog is hidden again because no
            // request is sent.
            if (position == -1) {
                if (isSafeZoneNameExist(textPlaceName.getText().toString())) {
                    showSafeZoneNameExistDialog();
                    hideProgressDialog();
                } else {
                    // Logs only whether the auth token is present, never its value.
                    Logger.log(TAG, "token-" + (app.getUserPrefs().getString("AUTH_TOKEN", null) != null ? "present" : "missing"));
                    JSONObject jsonObject = RESTRequestBodyFactory
                            .getSafeZoneJSON(textPlaceName.getText().toString(), pinLatLng.latitude,
                                    pinLatLng.longitude, DEFAULT_ACCURACY, textAddress.getQuery().toString(), checkBoxCheckIn.isChecked());
                    // HTTP_METHOD_POST creates a new zone and HTTP_METHOD_PUT below updates one at a path
                    // ending in the zone id. Both use request id 1, which onSuccessRestCall
                    // handles.
                    restServiceFunction.callRestService(mainActivity.getApplicationContext(),
                            RestServiceFunction.HTTP_METHOD_POST,
                            getString(R.string.wom_rest_base_url) + getString(R.string.rest_safe_zone) + app.getUserPrefs().getString("AUTH_TOKEN", null),
                            jsonObject,
                            1);
                }
            } else {
                JSONObject jsonObject = RESTRequestBodyFactory
                        .getSafeZoneJSON(textPlaceName.getText().toString(), pinLatLng.latitude,
                                pinLatLng.longitude, DEFAULT_ACCURACY, textAddress.getQuery().toString(), checkBoxCheckIn.isChecked());
                // The update URL is base + safe zone path + auth token + "/" + zoneId of the
                // edited zone.
                restServiceFunction.callRestService(mainActivity.getApplicationContext(),
                        RestServiceFunction.HTTP_METHOD_PUT,
                        getString(R.string.wom_rest_base_url) + getString(R.string.rest_safe_zone)
                                + app.getUserPrefs().getString("AUTH_TOKEN", null) + "/"
                                + safeZoneVO.zoneId,
                        jsonObject,
                        1);
            }
        }
    }

    private void showNoSafeZoneNameDialog() {
        showDialog(getString(R.string.dialog_no_safe_zone_name));
    }

    private void showSafeZoneNameExistDialog() {
        showDialog(getString(R.string.dialog_safe_zone_name_exist));
    }

    /**
     * Compares case-insensitively against every stored zone, so "home" matches an existing "Home".
     */
    private boolean isSafeZoneNameExist(String safeZoneName) {
        List<SafeZoneVO> safeZoneList = app.getSafeZoneList();
        for (SafeZoneVO safeZoneVO : safeZoneList) {
            if (safeZoneVO.zoneName.equalsIgnoreCase(safeZoneName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSuccessRestCall(String result, int requestId) {
        // A null result shows a generic error, and any body containing "errorMessage" anywhere
        // shows that field instead of being stored.
        hideProgressDialog();
        Logger.log(TAG, String.valueOf(requestId));
        switch (requestId) {
            case 1:
                if (result == null) {
                    Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (result.contains("errorMessage")) {
                            Toast.makeText(mainActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            if (position == -1) {
                                // The analytics event is sent only for new zones whose "zoneName"
                                // argument is Home or Work, in any letter case.
                                if ("Home".equalsIgnoreCase(zoneName)) {
                                    app.segmentIOTrack(getString(R.string.screen_profile),
                                            getString(R.string.screen_profile_add_home_successful));
                                } else if ("Work".equalsIgnoreCase(zoneName)) {
                                    app.segmentIOTrack(getString(R.string.screen_profile),
                                            getString(R.string.screen_profile_add_work_successful));
                                }
                            }
                            if (position != -1) {
                                // The edit may rename the zone: its geofence went by the old name.
                                app.removeGeofenceByZoneNameList(Collections.singletonList(safeZoneVO.zoneName));
                            }
                            // The app's list is rebuilt from the response before it is read below,
                            // so the index lookup sees the updated data.
                            app.storeSafeZoneList(jsonObject);
                            // A new zone is the last of the refreshed list; an edited one keeps its
                            // position.
                            SafeZoneVO justAddedSafeZone = app.getSafeZoneList().get(position == -1 ? app.getSafeZoneList().size() - 1 : position);
                            //register the last safe zone as an enter/exit geofence
                            SimpleGeofence simpleGeoFence = new SimpleGeofence(justAddedSafeZone.zoneName, justAddedSafeZone.latitude,
                                    justAddedSafeZone.longitude, justAddedSafeZone.accuracy, Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_ENTER
                                    | Geofence.GEOFENCE_TRANSITION_EXIT);
                            app.addGeoFence(simpleGeoFence);
                            // The screen is left only after a successful save; error and parse
                            // paths stay here with a toast.
                            PlaceListFragment placeListFragment = new PlaceListFragment();
                            mainActivity
                                    .replaceFragment(placeListFragment, ScreenEnum.PLACE_LIST, null,
                                            getString(R.string._2_menu_my_places));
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
        // Any failure shows the generic error; the empty switch adds no per-request handling.
        hideProgressDialog();
        Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
        switch (requestId) {
        }
    }

    private void changeAddressText(String address){
        // A null address, from a failed lookup, shows the unnamed-place string. Passing false to
        // setQuery updates the text without submitting it, so no new address search starts.
        if (address == null) {
            textAddress.setQuery(getString(R.string.safe_zone_unnamed_place), false);
        } else {
            textAddress.setQuery(address, false);
        }
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        Logger.log(TAG," onUpdateMapAfterUserInteraction ");
        // The new camera centre is reverse-geocoded on the calling thread, and focus moves to the
        // name field.
        String address = getAddressFromLocation(mMap.getCameraPosition().target);
        changeAddressText(address);
        textPlaceName.requestFocus();
    }

    @Override
    public void onUpdateMapBeforeUserInteraction() {
        Logger.log(TAG," onUpdateMapBeforeUserInteraction ");
        // Hides the soft keyboard as soon as the user starts touching the map.
        LayoutHelper.hideSoftKeyboard(mainActivity);
    }
}
