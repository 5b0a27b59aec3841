/*
 * Stand-in for the country picker library (see Country): a dialog listing every region that
 * libphonenumber knows, by name, with its dialling code; a tap hands the country to the listener.
 */
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
	private CountryPickerListener listener;

	public void setListener(CountryPickerListener listener) {
		this.listener = listener;
	}

	/**
	 * The countries sorted by name in the device language.
	 */
	public static List<Country> getAllCountries() {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		List<Country> countries = new ArrayList<Country>();
		for (String region : phoneUtil.getSupportedRegions()) {
			countries.add(new Country(region, String.valueOf(phoneUtil.getCountryCodeForRegion(region)),
					new Locale("", region).getDisplayCountry()));
		}
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country lhs, Country rhs) {
				return lhs.toString().compareTo(rhs.toString());
			}
		});
		return countries;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final List<Country> countries = getAllCountries();
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<Country>(getActivity(), android.R.layout.simple_list_item_1, countries));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onSelectCountry(countries.get(position));
				}
			}
		});
		return listView;
	}
}
