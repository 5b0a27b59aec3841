package com.fennelia.client.andrioid;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric shadow of the platform Geocoder for all tests (robolectric.properties): every Geocoder
 * answers from one list of known addresses that a test fills. Robolectric's own shadow keeps its
 * answers per Geocoder object, and the app makes a new one for each lookup.
 */
@Implements(Geocoder.class)
public class KnownPlacesGeocoder {
    /**
     * Static, so every Geocoder the app creates answers from this one list, and a test can fill it
     * before the app makes its Geocoder.
     */
    public static final List<Address> ADDRESSES = new ArrayList<Address>();

    /**
     * Robolectric calls this between tests, so addresses added by one test never reach the next.
     */
    @Resetter
    public static void reset() {
        ADDRESSES.clear();
    }

    /** The known addresses, nearest to the point first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Sorts a copy, so the insertion order that getFromLocationName walks stays as the test
        // added it.
        List<Address> nearest = new ArrayList<Address>(ADDRESSES);
        nearest.sort(Comparator.comparingDouble(
                (Address a) -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        // Distance is Euclidean in degrees. The sort is stable, so addresses at the same point
        // keep their insertion order.
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }

    /** The known addresses whose first line holds the name. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : ADDRESSES) {
            if (found.size() < maxResults && address.getAddressLine(0).toLowerCase(Locale.US)
                    .contains(locationName.toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        return found;
    }
}
