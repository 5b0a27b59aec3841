package com.fennelia.client.andrioid.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.fennelia.client.andrioid.model.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This class provides helper function related to safer street
 */
public class SaferStreetsUtil {
    private static final String TAG = "SaferStreetsUtil";
    public static final String CITY_NOT_FOUND_EXCEPTION = "city.requested.not.found.exception";

    /**
     * return the Place object given the coordinate
     *
     * @param context  context
     * @param location coordinate as Location object
     * @return the geocoded Place, or null if nothing found
     */
    public static Place getPlaceFromLocation(Context context, Location location) {
        // Locale.US makes the returned address fields use US English names regardless of device
        // locale.
        Geocoder geocoder = new Geocoder(context, Locale.US);

        Place userPlace = null;
        try {

            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Only the first match is used; network or I/O failure yields null rather than an
            // exception.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                userPlace = new Place();
                userPlace.city  = address.getLocality();
                userPlace.state = address.getAdminArea();
                userPlace.country = address.getCountryCode();
                userPlace.postcode = address.getPostalCode();

                userPlace.block = address.getSubThoroughfare();
                userPlace.streetName = address.getThoroughfare();

                userPlace.latitude = lat;
                userPlace.longitude = lng;
                userPlace.accuracy = location.getAccuracy();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return userPlace;
    }

    /**
     * find city given coordinate
     *
     * @param context  context
     * @param location A coordinate as Location object
     * @return city as String object, return null if nothing found
     */
    public static String getCityFromLocation(Context context, Location location) {
        Place place = getPlaceFromLocation(context, location);
        if (place == null) {
            return null;
        }

        return place.city;
    }

    /**
     * geocode city
     *
     * @param context context
     * @param latLng  coordinate to geocode
     * @return city as String object, return null if nothing found
     */
    public static String geocodeCity(Context context, LatLng latLng) {
        // The provider name is irrelevant; the Location only carries coordinates to the geocoder.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        return getCityFromLocation(context, location);
    }

    /**
     * Compare old city and new city and check whether the city
     * is changed or not
     *
     * @param oldCity oldCity which to be compared
     * @param newCity newCity which to be compared
     * @return true if both oldCity and newCity are different
     */
    public static boolean isCityChanged(String oldCity, String newCity) {

        Logger.log(TAG, "oldCity: " + oldCity + " newCity:" + newCity);

        // oldCity must be non-null; a null newCity counts as changed.
        return !oldCity.equals(newCity);
    }

}
