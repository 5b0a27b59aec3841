package com.fennelia.client.andrioid.util;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.fennelia.client.andrioid.MainActivity;

import java.util.List;

/**
 * Geocodes a search string off the main thread and returns up to 10 matching addresses.
 */
public class DoGoogleAPIAutoCompleteThread extends
		AsyncTask<String, Void, List<Address>> {
	private static final String TAG = "DoGoogleAPIAutoCompleteThread";
	private MainActivity activity;
	private final int MAX_RESULT = 10;

	public DoGoogleAPIAutoCompleteThread(MainActivity activity) {
		this.activity = activity;
	}

	public List<Address> doInBackground(String... params) {
		Logger.log(TAG, "doInBackground");
		// Only the first parameter is used.
		return getAutoCompleteAddressLocation(params[0]);
	}

	private List<Address> getAutoCompleteAddressLocation(String searchString) {

		Geocoder gc = new Geocoder(activity.getApplicationContext());
		List<Address> addressList = null;

		try {
			addressList = gc.getFromLocationName(searchString, MAX_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return addressList;

	}

}
