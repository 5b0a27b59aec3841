package com.fennelia.client.andrioid.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of the map screens: its view sits in a TouchableWrapper, which reports the start
 * and end of the user's gestures on the map.
 */
public class MySupportMapFragment extends SupportMapFragment {
	private TouchableWrapper touchableWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The wrapper, not the map's own view, is what the fragment returns, so every touch on the
		// map passes through it first.
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		touchableWrapper = new TouchableWrapper(getActivity());
		touchableWrapper.addView(mapView);
		return touchableWrapper;
	}

	/**
	 * Call once the map is ready (the view exists by then).
	 */
	public void setUpdateMapAfterUserInterection(TouchableWrapper.UpdateMapAfterUserInterection listener) {
		// Throws NullPointerException if called before onCreateView has built the wrapper.
		touchableWrapper.setUpdateMapAfterUserInterection(listener);
	}
}
