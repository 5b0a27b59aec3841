package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.google.gson.JsonParser;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Accounts;
import server.WomServer;

/** Safety contacts and safe places, opened as the side menu opens them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndPlacesTest {
    private WomServer server;
    private Accounts.User user;
    private WOMApplication app;
    private MainActivity main;

    @Before
    public void logIn() {
        server = TestHelper.server();
        app = TestHelper.app();
        user = TestHelper.signIn(server);
    }

    /**
     * Kept apart from logIn so a test can add server data or a location before MainActivity
     * starts.
     */
    private void start() {
        main = TestHelper.startMain();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment front() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void awaitFront(ScreenEnum screen) {
        // A replace commits asynchronously, so this waits for both the tag and the built view.
        await(() -> front() != null && screen.toString().equals(front().getTag()) && front().getView() != null);
    }

    /** As the side menu's contacts (1) and places (2) rows. */
    private void openMenuRow(boolean contacts) {
        // An empty cached list opens the empty screen instead of the list; the choice is fixed
        // when the row is opened.
        boolean empty = contacts ? app.getContactList().isEmpty() : app.getSafeZoneList().isEmpty();
        Fragment screen = contacts ? (empty ? new EmptyContactFragment() : new ContactListFragment())
                : (empty ? new EmptyPlaceFragment() : new PlaceListFragment());
        // Tagged with the screen's name so awaitFront can find it.
        main.replaceFragment(screen, contacts ? (empty ? ScreenEnum.EMPTY_CONTACT : ScreenEnum.CONTACT_LIST)
                : (empty ? ScreenEnum.EMPTY_PLACE : ScreenEnum.PLACE_LIST), null, "menu");
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        // Fails the test if the item isn't in the options menu.
        assertTrue(shadowOf(main).clickMenuItem(id));
        idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.contact_or_place_list_view);
    }

    private void clickRow(int position) {
        // Passes the row's own view along with its position.
        list().performItemClick(list().getChildAt(position), position, position);
        idle();
    }

    private void deleteRow(int position) {
        list().getChildAt(position).findViewById(R.id.contact_or_place_list_delete_btn).performClick();
        idle();
        // Lays the list out again after a removal, so that getChildAt(0) reaches the row that
        // moved up.
        list().layout(0, 0, 480, 800);
    }

    private void answerLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void addEditAndDeleteAContact() {
        start();
        openMenuRow(true);
        click(R.id.contact_add_a_contact_button);
        awaitFront(ScreenEnum.CONTACT);
        // The add screen first asks about importing from the address book.
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE); // no import
        assertEquals("+1", text(R.id.contact_det_country_code));
        menu(R.id.main_save);
        // Saving without a name is refused with this message.
        assertEquals("Please enter the contact's name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        type(R.id.contact_det_name, "Bob");
        // Formatting is stripped: the number is saved as 2025550123, with +1 kept separately.
        type(R.id.contact_det_mobile_number, "(202) 555-0123");
        type(R.id.contact_det_email, "bob@example.com");
        menu(R.id.main_save);
        awaitFront(ScreenEnum.CONTACT_LIST);
        assertEquals(1, app.getContactList().size());
        assertEquals("+1", app.getContactList().get(0).mobileCountryCode);
        assertEquals("2025550123", app.getContactList().get(0).mobileNumber);
        // Saving a contact also adds the add-phone-number fragment.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ScreenEnum.ADD_PHONE_NUMBER.name()));

        clickRow(0);
        awaitFront(ScreenEnum.CONTACT);
        assertEquals("+1", text(R.id.contact_det_country_code));
        type(R.id.contact_det_name, "Bobby");
        menu(R.id.main_save);
        awaitFront(ScreenEnum.CONTACT_LIST);
        assertEquals("Bobby", app.getContactList().get(0).name);
        // The visible row shows the new name too, not only the cached entry.
        assertEquals("Bobby", ((TextView) list().getChildAt(0).findViewById(R.id.contact_or_place_list_name)).getText());

        clickRow(0);
        awaitFront(ScreenEnum.CONTACT);
        menu(R.id.main_delete);
        await(() -> app.getContactList().isEmpty());
    }

    @Test
    public void bulkDeleteEndsOnTheEmptyScreen() {
        // Added on the server before start.
        for (String number : new String[] {"07700 900123", "07700 900456"}) {
            server.contacts.addContact(user, new JsonParser().parse(
                    "{name:'Bob', mobileCountry:'GB', mobileNumber:'" + number + "'}").getAsJsonObject());
        }
        start();
        openMenuRow(true);
        awaitFront(ScreenEnum.CONTACT_LIST);
        // The adapter has one item more than the entries, the add-button footer, so two contacts
        // give a count of 3.
        assertEquals(2, list().getAdapter().getCount() - 1);
        menu(R.id.main_edit);
        deleteRow(0);
        // Row 0 again, because the second row has moved up to 0.
        deleteRow(0);
        menu(R.id.main_done);
        // Done with nothing left switches to the empty screen.
        awaitFront(ScreenEnum.EMPTY_CONTACT);
        assertTrue(app.getContactList().isEmpty());
    }

    /** The address book: one person (id 7) with one phone number and one e-mail address. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"data1", "display_name", "data2", "data3"});
            if ("7".equals(args[0])) {
                boolean phone = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // data1 holds the number or the address, depending on the URI.
                rows.addRow(new Object[] {phone ? "+44 20 7946 0000" : "dee@example.com", "Dee", 2, null});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importFromTheAddressBookFillsTheForm() {
        // Registered under the contacts authority so the app's queries reach this provider.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        start();
        openMenuRow(true);
        click(R.id.contact_add_a_contact_button);
        awaitFront(ScreenEnum.CONTACT);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7 as the one picked.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();
        assertEquals("Dee", text(R.id.contact_det_name));
        // +44 20 7946 0000 splits into code +44 and number 2079460000.
        assertEquals("+44", text(R.id.contact_det_country_code));
        assertEquals("2079460000", text(R.id.contact_det_mobile_number));
        assertEquals("dee@example.com", text(R.id.contact_det_email));
    }

    /**
     * The id is the place name. FLAG_NO_CREATE returns null unless a matching broadcast with the
     * same action, data and package exists, so non-null means the place's geofence is registered.
     */
    private PendingIntent geofence(String id) {
        Intent intent = new Intent(WOMApplication.ACTION_GEOFENCE_TRANSITION, Uri.fromParts("geofence", id, null))
                .setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_NO_CREATE);
    }

    /** The phone is at 51.5, -0.12, where a place added without a search lies. */
    private void startHere() {
        // The location is set before MainActivity starts.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(1);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        start();
    }

    /** Adds a place named so with the add button of the empty screen or of the list's footer. */
    private void addPlace(int addButton, String name) {
        click(addButton);
        awaitFront(ScreenEnum.SAFEZONE);
        idle();
        type(R.id.safe_zone_place_name, name);
        menu(R.id.main_save);
        awaitFront(ScreenEnum.PLACE_LIST);
    }

    @Test
    public void addAPlaceWithItsGeofenceThenDeleteIt() {
        startHere();
        openMenuRow(false);
        addPlace(R.id.place_add_a_place_button, "Home");
        assertEquals("Home", ((TextView) list().getChildAt(0).findViewById(R.id.contact_or_place_list_name)).getText());
        // Without a search, the place takes the phone's latitude.
        assertEquals(51.5, app.getSafeZoneList().get(0).latitude, 1e-6);
        assertNotNull(geofence("Home"));

        clickRow(0);
        awaitFront(ScreenEnum.SAFEZONE);
        type(R.id.safe_zone_place_name, "Work");
        menu(R.id.main_save);
        awaitFront(ScreenEnum.PLACE_LIST);
        assertEquals("Work", app.getSafeZoneList().get(0).zoneName);
        // Renaming drops the old name's geofence and registers one under the new name.
        assertNull(geofence("Home"));
        assertNotNull(geofence("Work"));

        menu(R.id.main_edit);
        deleteRow(0);
        menu(R.id.main_done);
        awaitFront(ScreenEnum.EMPTY_PLACE);
        assertTrue(app.getSafeZoneList().isEmpty());
        // Deleting the last place removes its geofence too.
        assertNull(geofence("Work"));
    }

    @Test
    public void aRowTappedAfterAnEarlierRowIsRemovedOpensItsOwnEntry() {
        // The numbers differ by name length: Bob gets 07700 900123 and Cy gets 07700 900122.
        for (String name : new String[] {"Bob", "Cy"}) {
            server.contacts.addContact(user, new JsonParser().parse(
                    "{name:'" + name + "', mobileCountry:'GB', mobileNumber:'07700 90012" + name.length() + "'}").getAsJsonObject());
        }
        startHere();
        openMenuRow(true);
        awaitFront(ScreenEnum.CONTACT_LIST);
        menu(R.id.main_edit);
        deleteRow(0);
        // Row 0 after deleting row 0 has to open what was the second entry, Cy.
        clickRow(0);
        awaitFront(ScreenEnum.CONTACT);
        assertEquals("Cy", text(R.id.contact_det_name));

        openMenuRow(false);
        addPlace(R.id.place_add_a_place_button, "Home");
        // Later places use the footer's button, since the list has replaced the empty screen.
        addPlace(R.id.add_emergency_btn, "Work");
        addPlace(R.id.add_emergency_btn, "Gym");
        menu(R.id.main_edit);
        deleteRow(0);
        clickRow(0);
        awaitFront(ScreenEnum.SAFEZONE);
        assertEquals("Work", text(R.id.safe_zone_place_name));
        type(R.id.safe_zone_place_name, "Office");
        menu(R.id.main_save);
        awaitFront(ScreenEnum.PLACE_LIST);
        // In the app's list, the edited place is at index 1, though it showed as row 0 after the
        // deletion.
        assertEquals("Office", app.getSafeZoneList().get(1).zoneName);
        assertNull(geofence("Work"));
        assertNotNull(geofence("Office"));
    }

    @Test
    public void aSearchedAddressPlacesANewPlace() {
        Address baker = new Address(Locale.UK);
        baker.setAddressLine(0, "221B Baker Street");
        baker.setAddressLine(1, "London");
        baker.setLatitude(51.5238);
        baker.setLongitude(-0.1586);
        // Makes this address a result for the search below.
        KnownPlacesGeocoder.ADDRESSES.add(baker);
        start();
        openMenuRow(false);
        click(R.id.place_add_a_place_button);
        awaitFront(ScreenEnum.SAFEZONE);
        idle();
        // The dialog showing before the search; a newer one means the results have arrived.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ((SearchView) main.findViewById(R.id.safe_zone_field_address)).setQuery("baker", true);
        // The lookup runs off the main thread: its answer waits for the main looper.
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        // Picks the first result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        type(R.id.safe_zone_place_name, "Home");
        menu(R.id.main_save);
        awaitFront(ScreenEnum.PLACE_LIST);
        assertEquals(51.5238, app.getSafeZoneList().get(0).latitude, 1e-6);
        // The address lines are joined with a space.
        assertEquals("221B Baker Street London", app.getSafeZoneList().get(0).zoneAddress);
    }
}
