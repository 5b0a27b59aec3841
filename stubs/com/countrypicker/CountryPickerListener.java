/*
 * Stand-in for the country picker library (see Country): told which country the user picked.
 */
package com.countrypicker;

public interface CountryPickerListener {
	void onSelectCountry(Country country);
}
