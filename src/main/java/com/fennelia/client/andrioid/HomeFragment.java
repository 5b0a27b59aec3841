package com.fennelia.client.andrioid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;

/**
 * MainActivity's home, the "watch over me" screen: the length of a journey in hours (0-2) and
 * minutes (5-minute steps; the picker's value is the step count).
 */
public class HomeFragment extends BaseFragment {
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((WOMApplication) getActivity().getApplication()).setScreen(ScreenEnum.MAIN);
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		hourPicker = (NumberPicker) view.findViewById(R.id.home_hour_picker);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(2);
		hourPicker.setDisplayedValues(new String[] { "00", "01", "02" });

		// Twelve labels, 00 to 55. The picker's value is the label's index, so value 3 shows "15"
		// and means 15 minutes.
		String[] minutes = new String[12];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d", i * 5);
		}
		minutePicker = (NumberPicker) view.findViewById(R.id.home_minute_picker);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(minutes.length - 1);
		minutePicker.setDisplayedValues(minutes);

		view.findViewById(R.id.home_start_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the raw picker values in this order: minutes as a step count (0-11), then
				// hours (0-2).
				new RegisterEventMethod(minutePicker.getValue(), hourPicker.getValue(), getActivity())
						.registerEventRequest();
			}
		});

		view.findViewById(R.id.home_safety_level_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).replaceFragment(new SafetyLevelDetailFragment(), ScreenEnum.SAFETY_LVL,
						ScreenEnum.MAIN, getString(R.string.home_safety_level));
			}
		});

		view.findViewById(R.id.home_safer_streets_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).goToSaferStreets();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Refreshes the safety level button each time the home comes back to the front. The
		// activity finds the button in its own view tree.
		super.onResume();
		((MainActivity) getActivity()).updateUi();
	}
}
