package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.CrimeDescription;
import com.fennelia.client.andrioid.util.ScreenEnum;

import java.util.ArrayList;
import java.util.Locale;

import ollie.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.Accounts;
import server.SaferStreets;
import server.WomServer;

/** Safer Streets and the safety level, signed in against the stand-in backends. */
@RunWith(RobolectricTestRunner.class)
public class SaferStreetsTest {
    private final WOMApplication app = (WOMApplication) RuntimeEnvironment.getApplication();
    private WomServer server;
    private SaferStreets saferStreets;
    private Accounts.User user;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestHelper.server();
        saferStreets = server.saferStreets;
        // Robbery's description is what a tap on its map window shows in the first test.
        saferStreets.addCrimeType("Robbery", true, "Taking property by force.");
        saferStreets.addCrimeType("Theft", false, "Taking property unseen.");
        // Ann exists on the server but is not signed in until signInAt stores her token.
        user = server.accounts.createUser("ann@example.com", "secret1", "Ann");
    }

    private static void known(String line, String city, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setAddressLine(1, city);
        address.setThoroughfare(line.substring(line.indexOf(' ') + 1));
        address.setLocality(city);
        address.setCountryCode("US");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        KnownPlacesGeocoder.ADDRESSES.add(address);
    }

    /** Signs in at 1 Main Street of the city and opens the home screen. */
    private void signInAt(String city, double latitude, double longitude) {
        known("1 Main Street", city, latitude, longitude);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        app.getUserPrefs().edit().putString("AUTH_TOKEN", server.accounts.logIn(user)).commit();
        // The known address, the last location and the token are all in place before the main
        // screen starts, so its first lookup of the place finds them.
        main = TestHelper.startMain();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Looks up by name and requires the fragment to be resumed, so a screen left in the back stack
     * does not count.
     */
    private boolean showing(ScreenEnum screen) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(screen.name());
        return fragment != null && fragment.isResumed();
    }

    /** The views on the map showing the text (markers: as their description). */
    private ArrayList<View> onMap(String text, int flag) {
        ArrayList<View> found = new ArrayList<View>();
        // The flag picks markers by content description or open info windows by text.
        main.findViewById(R.id.safer_streets_map).findViewsWithText(found, text, flag);
        return found;
    }

    private void openMapAndAwait(String rating) {
        click(R.id.home_safer_streets_button);
        // The map shows before its rating arrives, so the wait is for both.
        await(() -> showing(ScreenEnum.SAFER_STREETS) && rating.equals(text(R.id.ss_safety_rating)));
    }

    @Test
    public void mapOfACoveredPlaceShowsItsRatingAndCrimes() {
        // The third crime is about 0.02 degrees north of home (40.0211 against 40.0012), outside
        // the grid. So one THEFT marker shows, and the March date plays no part in the period.
        saferStreets.addCrime("Springfield", "ROBBERY", 40.0011, -75.0011, "2016-01-10");
        saferStreets.addCrime("Springfield", "THEFT", 40.0013, -75.0014, "2016-02-03");
        saferStreets.addCrime("Springfield", "THEFT", 40.0211, -75.0011, "2016-03-01");
        signInAt("Springfield", 40.0012, -75.0012);
        openMapAndAwait("MODERATE");

        assertEquals(main.getResources().getColor(R.color.safety_rating_background_color_yellow),
                ((ColorDrawable) main.findViewById(R.id.ss_rating_layout).getBackground()).getColor());
        // The period ends at the month of the latest crime in the grid: 2016-02-03 gives February
        // 2016.
        assertEquals("Recent crimes up to February 2016", text(R.id.ss_recent_crime_data_period));
        assertEquals(1, onMap("ROBBERY", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).size());
        assertEquals(1, onMap("THEFT", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).size());
        // The most frequent crime's window is open; a tap on it describes the crime.
        await(() -> !onMap("ROBBERY", View.FIND_VIEWS_WITH_TEXT).isEmpty()
                && Select.from(CrimeDescription.class).fetch().size() == 2);
        onMap("ROBBERY", View.FIND_VIEWS_WITH_TEXT).get(0).performClick();
        // The description dialog uses the promo code dialog's layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Taking property by force.",
                ((TextView) dialog.findViewById(R.id.dialog_promo_code_response_content)).getText().toString());
    }

    /** Searches the address on the map and picks the first address found. */
    private void searchAndPickFirst(String address) {
        // Remembers the dialog already showing, so the wait ends only when the list of found
        // addresses opens.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) main.findViewById(R.id.safer_streets_field_address)).setText(address);
        click(R.id.search_icon);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Items follow the order the geocoder returns.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void searchedAddressShowsItsGrid() {
        for (int i = 0; i < 3; i++) {
            // The robberies lie about 0.01 degrees from home, so home stays MODERATELY SAFE. They
            // fall in Elm Street's grid, which rates LOW SAFETY.
            saferStreets.addCrime("Springfield", "ROBBERY", 40.0111 + i * 0.0001, -75.0111, "2016-01-10");
        }
        signInAt("Springfield", 40.0012, -75.0012);
        openMapAndAwait("MODERATELY SAFE");
        known("9 Elm Street", "Springfield", 40.0112, -75.0112);

        searchAndPickFirst("elm");
        await(() -> "LOW SAFETY".equals(text(R.id.ss_safety_rating)));
        assertEquals("9 Elm Street Springfield", text(R.id.safer_streets_field_address));
        assertEquals(3, onMap("ROBBERY", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).size());
    }

    @Test
    public void searchedPlaceOfAnUncoveredCityNameShowsTheGridOfTheCityAroundIt() {
        for (int i = 0; i < 3; i++) {
            saferStreets.addCrime("Springfield", "ROBBERY", 40.0111 + i * 0.0001, -75.0111, "2016-01-10");
        }
        signInAt("Springfield", 40.0012, -75.0012);
        openMapAndAwait("MODERATELY SAFE");
        // The park's own entry names the township; the street it lies on is in Springfield.
        known("9 Elm Street", "Springfield", 40.0112, -75.0112);
        // Both entries are at the same point. The stable sort keeps Elm Street, added first, ahead
        // of the park when the map looks up that point.
        known("Elm Park", "Springfield Township", 40.0112, -75.0112);

        // The township is not covered: its grid comes back unrated, and the map asks again for Springfield.
        searchAndPickFirst("park");
        await(() -> "LOW SAFETY".equals(text(R.id.ss_safety_rating)));
    }

    @Test
    public void leavingTheMapBeforeAnUnratedGridComesBackLeavesTheHomeUp() {
        // One theft near home rates it MODERATELY SAFE.
        saferStreets.addCrime("Springfield", "THEFT", 40.0011, -75.0011, "2016-01-10");
        signInAt("Springfield", 40.0012, -75.0012);
        openMapAndAwait("MODERATELY SAFE");
        known("Elm Park", "Springfield Township", 40.0112, -75.0112);

        searchAndPickFirst("park");
        // Back is pressed before the park's grid reply arrives.
        main.onBackPressed();
        // The home's grid, then the park's, unrated, after the map was left.
        await(() -> ShadowLog.getLogsForTag("RestServiceFunction").stream()
                .filter(log -> log.msg.contains("bottomLeftLat")).count() == 2);
        // The late unrated reply must not bring the map back over the home.
        assertTrue(showing(ScreenEnum.MAIN));
    }

    @Test
    public void ratingAStreetReachesSaferStreets() {
        saferStreets.addCrime("Springfield", "THEFT", 40.0011, -75.0011, "2016-01-10");
        signInAt("Springfield", 40.0012, -75.0012);
        openMapAndAwait("MODERATELY SAFE");

        click(R.id.ss_rating_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setRating(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> saferStreets.streetRatings().size() == 1);
        SaferStreets.StreetRating rating = saferStreets.streetRatings().get(0);
        // The street is the home address's thoroughfare: "1 Main Street" gives "Main Street".
        assertEquals("Main Street/Springfield/4/" + user.userid,
                rating.streetName + "/" + rating.city + "/" + rating.rating + "/" + rating.userid);
    }

    @Test
    public void uncoveredCityLeadsToTheRequestThenTheThanks() {
        saferStreets.addCrime("Springfield", "THEFT", 40.0011, -75.0011, "2016-01-10");
        // Only Springfield has a crime. Shelbyville has none, so its map leads to the request
        // screen.
        signInAt("Shelbyville", 39.5, -74.5);
        click(R.id.home_safer_streets_button);
        await(() -> showing(ScreenEnum.SAFER_STREETS_REQUEST));

        click(R.id.safer_streets_request_button);
        await(() -> showing(ScreenEnum.SAFER_STREETS_THANKS));
        // One request is recorded for the city, and the thanks text shows that count, 1, and the
        // city name.
        assertEquals(1, saferStreets.supportRequestCount("Shelbyville"));
        assertEquals(main.getString(R.string.safer_street_thanks_content, 1, "Shelbyville"),
                text(R.id.share_text_content));

        // Once asked, Safer Streets opens on the thanks.
        main.popToHomeScreenWithoutShowingMenu();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.home_safer_streets_button);
        await(() -> showing(ScreenEnum.SAFER_STREETS_THANKS));
    }
}
