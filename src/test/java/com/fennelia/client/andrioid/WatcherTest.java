package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactEventVO;
import com.fennelia.client.andrioid.util.SaferStreetsRegionMonitoringAlarm;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.Accounts;
import server.Events;
import server.WomServer;

@RunWith(RobolectricTestRunner.class)
public class WatcherTest {
    private WomServer server;
    private WOMApplication app;
    private Accounts.User ann;

    @Before
    public void setUp() {
        server = TestHelper.server();
        app = (WOMApplication) RuntimeEnvironment.getApplication();
        ann = server.accounts.createUser("ann@example.com", "secret1", "Ann");
        // Ann's country and number are what the call at the end dials: GB and 7700900123 give
        // tel:+447700900123.
        ann.mobileCountry = "GB";
        ann.mobileNumber = "7700900123";
        Accounts.User bob = server.accounts.createUser("bob@example.com", "secret1", "Bob");
        // The phone is Bob's: only his token is stored, the others exist only on the server.
        app.getUserPrefs().edit().putString("AUTH_TOKEN", server.accounts.logIn(bob)).commit();
    }

    /** The broadcast Parse hands on for a push about a contact's journey (action RECEIVE or OPEN). */
    private void push(String action, long eventId, String eventType) {
        // Setting the package keeps the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent." + action).setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{action:'com.fennelia.client.andrioid.UPDATE_STATUS', eventId:" + eventId
                        + ", eventType:'" + eventType + "', name:'Ann', alert:'Ann'}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theOpenedPushShowsTheJourneyLiveAndCallsTheContact() throws Exception {
        Accounts.User cat = server.accounts.createUser("cat@example.com", "secret1", "Cat");
        for (Accounts.User friend : new Accounts.User[] { ann, cat }) {
            // Bob is a contact of both Ann and Cat, so journeys of either reach his list.
            server.contacts.addContact(friend, new JsonParser().parse(
                    "{name:'Bob', mobileCountry:'GB', mobileNumber:'07700 900999', emailAddr:'bob@example.com'}")
                    .getAsJsonObject());
        }
        // Cat's first journey is confirmed safe, so it does not count as running.
        server.events.start(cat, "NORMAL", 600).confirmSafetyTime = System.currentTimeMillis();
        // Cat's emergency is running and comes first in the list, ahead of Ann's journey.
        Events.Event catsJourney = server.events.start(cat, "EMERGENCY", 600);
        Events.Event journey = server.events.start(ann, "NORMAL", 600);
        push("OPEN", journey.eventId, "NORMAL");
        // Opening the push starts an activity, and the main screen is built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Waits for the journey screen and for the server to count Bob as the one watcher of the
        // tracking pin.
        await(() -> main.findViewById(R.id.after_event_or_history_or_contact_event_text_notes_value) != null
                && server.watcher.watchers(journey.trackingPin) == 1);
        // The badge counts running journeys of contacts: Cat's emergency and Ann's, 2. Cat's
        // confirmed one is left out.
        await(() -> "2".equals(main.getBadge().getText().toString()));
        assertEquals(View.VISIBLE, main.getBadge().getVisibility());
        assertEquals(catsJourney.eventId, app.getContactEventList().get(0).getEventId());
        assertEquals(journey.eventId, app.getContactEventList().get(1).getEventId());

        // Ann changes her note through the REST API with her own token. The watching screen shows
        // it only after the server passes it on.
        HttpURLConnection note = (HttpURLConnection) new URL(app.getString(R.string.wom_rest_base_url)
                + "events/" + journey.eventId).openConnection();
        note.setRequestMethod("PUT");
        note.setDoOutput(true);
        try (OutputStream out = note.getOutputStream()) {
            out.write(("{authToken:'" + server.accounts.logIn(ann) + "', message:'Night bus 42'}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Checked before waiting, so a refused PUT fails here rather than as a timeout.
        assertEquals(200, note.getResponseCode());
        await(() -> "Night bus 42".equals(text(main, R.id.after_event_or_history_or_contact_event_text_notes_value)));

        main.findViewById(R.id.after_event_or_history_or_contact_event_action_button).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+447700900123", call.getDataString());
    }

    @Test
    public void eachPushUpdatesTheContactsJourneysAndShowsItsDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> app.getName() != null);
        String[] types = { "NORMAL", "EMERGENCY", "EMERGENCY_END", "NORMAL_END" };
        int[] messages = { R.string.push_journey_started, R.string.push_emergency, R.string.push_emergency_ended,
                R.string.push_journey_ended };
        // The dialogName each push type is expected to carry.
        int[] dialogs = { 1, 3, 4, 2 };
        // Running journeys after each push: the normal one starts (1), the emergency adds one (2),
        // the emergency ends (1), the normal one ends (0).
        int[] running = { 1, 2, 1, 0 };
        for (int i = 0; i < types.length; i++) {
            // Normal pushes are about event 7 and emergency pushes about event 9.
            push("RECEIVE", types[i].startsWith("NORMAL") ? 7 : 9, types[i]);
            Intent dialogIntent = shadowOf(app).getNextStartedActivity();
            assertEquals(dialogs[i], dialogIntent.getIntExtra("dialogName", 0));
            // Every push adds an entry, even an end push about an event already listed.
            assertEquals(i + 1, app.getContactEventList().size());
            int unconfirmed = 0;
            for (ContactEventVO contactEvent : app.getContactEventList()) {
                unconfirmed += contactEvent.isConfirmSafety() ? 0 : 1;
            }
            assertEquals(running[i], unconfirmed);

            TransparentDialogActivity dialogActivity = Robolectric.buildActivity(TransparentDialogActivity.class,
                    dialogIntent).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(messages[i], "Ann"), shadowOf(dialog).getMessage());
            if (i == 0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The positive button opens the journey of event 7.
                assertEquals(7, shadowOf(dialogActivity).getNextStartedActivity().getLongExtra("eventId", 0));
                // Pausing and resuming makes the main screen show the badge again, counting the
                // one running journey.
                controller.pause().resume();
                assertEquals(View.VISIBLE, controller.get().getBadge().getVisibility());
                assertEquals("1", controller.get().getBadge().getText().toString());
            }
        }
    }

    @Test
    public void losingTheNetworkStopsTheRegionMonitoring() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The region monitoring alarm is scheduled while the network is up.
        assertTrue(monitoring(alarms));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!monitoring(alarms));
    }

    /**
     * Monitoring is on while any scheduled alarm's PendingIntent targets
     * SaferStreetsRegionMonitoringAlarm.
     */
    private static boolean monitoring(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(SaferStreetsRegionMonitoringAlarm.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
