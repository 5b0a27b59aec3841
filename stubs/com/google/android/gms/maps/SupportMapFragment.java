/*
 * Stand-in for Google Maps' SupportMapFragment (Play services maps is not served by any registry): a
 * support Fragment whose view is the plain map drawing of MapCanvas; getMapAsync hands its GoogleMap,
 * on the main thread, to callers once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<OnMapReadyCallback>();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(inflater.getContext().getApplicationContext());
		}
		View view = new MapCanvas(inflater.getContext(), map);
		for (OnMapReadyCallback callback : waitingCallbacks) {
			deliver(callback);
		}
		waitingCallbacks.clear();
		return view;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			waitingCallbacks.add(callback);
		} else {
			deliver(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
