/*
 * Stand-in for the country picker library the app was built with (a fork of com.countrypicker that no
 * registry serves): a country as an ISO 3166 region code, its dialling code without "+", and a name.
 */
package com.countrypicker;

public class Country {
	private final String countryCode;
	private final String phoneCode;
	private final String name;

	public Country(String countryCode, String phoneCode, String name) {
		this.countryCode = countryCode;
		this.phoneCode = phoneCode;
		this.name = name;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	@Override
	public String toString() {
		return name + " (+" + phoneCode + ")";
	}
}
