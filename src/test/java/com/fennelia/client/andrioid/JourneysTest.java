package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.util.EventNotificationAlarm_;
import com.fennelia.client.andrioid.util.TrackingAlarm_;
import com.fennelia.client.andrioid.util.TrackingService_;
import com.google.gson.JsonParser;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Accounts;
import server.Events;
import server.WomServer;

@RunWith(RobolectricTestRunner.class)
public class JourneysTest {
    private WomServer server;
    private WOMApplication app;
    private Accounts.User user;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestHelper.server();
        app = TestHelper.app();
        user = TestHelper.signIn(server);
        String[] names = { "Bob", "Cat", "Dan" };
        for (int i = 0; i < names.length; i++) {
            // Numbers end in 0, 1 and 2, so each contact is distinct.
            server.contacts.addContact(user, new JsonParser().parse(
                    "{name:'" + names[i] + "', mobileCountry:'GB', mobileNumber:'07700 90012" + i + "'}").getAsJsonObject());
        }
    }

    private void openHome() {
        main = TestHelper.startMain();
    }

    /** Starts a journey of minuteSteps * 5 minutes on the home screen; the intent that opens its screen. */
    private Intent journeyIntent(int minuteSteps) {
        openHome();
        ((NumberPicker) main.findViewById(R.id.home_minute_picker)).setValue(minuteSteps);
        main.findViewById(R.id.home_start_button).performClick();
        return startedBy(main);
    }

    private EventActivity startJourney(int minuteSteps) {
        return open(journeyIntent(minuteSteps));
    }

    private static Intent startedBy(Activity from) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static EventActivity open(Intent intent) {
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return event;
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A missing view reads as empty, so awaits on text keep polling instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm is matched by the receiver class of its PendingIntent's intent. No match
            // fails the test.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Runs what the receiver posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startingAJourneyShowsItsCountdown() {
        EventActivity event = startJourney(1);

        // Five minutes minus the time already spent, so 00:04:xx or 00:05:xx.
        assertTrue(text(event, R.id.event_text_duration).matches("00:0[45]:\\d\\d"));
        Events.Event running = server.events.runningEvent(user);
        // Duration is in minutes: one picker step is 5.
        assertEquals(5, running.duration);
        assertEquals(running.eventId, app.getUserPrefs().getLong("EVENT_ID", -1));
    }

    @Test
    public void aZeroDurationShowsItsDialog() {
        openHome();
        main.findViewById(R.id.home_start_button).performClick();

        assertEquals(main.getString(R.string.dialog_zero_duration),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(server.events.events.isEmpty());
    }

    @Test
    public void extendingByFiveMinutes() {
        EventActivity event = startJourney(1);
        click(event, R.id.event_text_extend_time);
        ((ViewGroup) event.findViewById(R.id.event_wheel_min)).getChildAt(2).performClick();
        click(event, R.id.event_button_submit);

        await(() -> event.findViewById(R.id.event_layout_extend_duration).getVisibility() == View.GONE);
        // Ten minutes minus the time spent since the start.
        assertTrue(text(event, R.id.event_text_duration).matches("00:(09|10):\\d\\d"));
        assertEquals(10, server.events.runningEvent(user).duration);
    }

    @Test
    public void theExtendExtraExtendsOnceWhateverTheResumes() {
        ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class,
                journeyIntent(1).putExtra("extendTime", true).putExtra("minuteValue", 1)).setup();
        // A second resume must not send the extension again.
        event.pause().resume();

        await(() -> server.events.runningEvent(user).duration >= 10);
        // Waiting a further second gives a repeated extension time to arrive. The duration must
        // still be 10, not 15.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(10, server.events.runningEvent(user).duration);
        assertTrue(text(event.get(), R.id.event_text_duration).matches("00:(09|10):\\d\\d"));
    }

    @Test
    public void theEndExtraEndsTheJourneyBeforeItsMapIsReady() {
        // The screen is not resumed yet, so it has not asked for its map when the server's reply comes.
        ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class,
                journeyIntent(1).putExtra("endEvent", true)).create().start();

        // EVENT_ID -1 marks that no journey is running.
        await(() -> app.getUserPrefs().getLong("EVENT_ID", 0) == -1);
        assertNotNull(server.events.events.get(0).confirmSafetyTime);
        // The summary must still fill in when the screen resumes after the end.
        event.resume();
        await(() -> !text(event.get(), R.id.after_event_or_history_or_contact_event_text_start_value).isEmpty());
    }

    @Test
    public void addingANote() {
        EventActivity event = startJourney(1);
        click(event, R.id.event_add_notes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_event_add_notes_notes)).setText("Night bus 42");
        dialog.findViewById(R.id.dialog_event_add_notes_button).performClick();

        await(() -> "Night bus 42".equals(server.events.runningEvent(user).message));
    }

    @Test
    public void theThirdJourneyEndsOnItsSummaryWithACuteMessageThenTheRatingPrompt() {
        // With two journeys already counted, this one is the third.
        user.totalEventRegistered = 2;
        EventActivity event = startJourney(1);
        click(event, R.id.event_text_safe);

        await(() -> !text(event, R.id.after_event_or_history_or_contact_event_text_start_value).isEmpty());
        assertEquals(event.getString(R.string.event_history_empty_notes),
                text(event, R.id.after_event_or_history_or_contact_event_text_notes_value));
        assertNotNull(server.events.events.get(0).confirmSafetyTime);
        assertEquals(-1, app.getUserPrefs().getLong("EVENT_ID", 0));
        Dialog cuteMessage = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) cuteMessage.findViewById(R.id.dialog_cute_message_content)).length() > 0);
        cuteMessage.findViewById(R.id.dialog_cute_message_button_close).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_app_rating_button_rate));
    }

    @Test
    public void sharingWithTwoContacts() {
        EventActivity event = startJourney(1);
        click(event, R.id.event_share_journey_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.event_share_list);
        for (int i = 0; i < 2; i++) {
            // Rows are built with getView because the dialog's list may not be laid out. The first
            // two contacts are picked.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        dialog.findViewById(R.id.event_share_button_done).performClick();

        List<ContactVO> contacts = app.getContactList();
        await(() -> server.events.runningEvent(user).sharedWith.size() == 2);
        // Both the order and the ids must match the first two contacts.
        assertEquals(List.of(contacts.get(0).contactId, contacts.get(1).contactId),
                server.events.runningEvent(user).sharedWith);
        String shared = event.getString(R.string.event_share_journey_success, "Bob, Cat");
        await(() -> shared.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void addingAPhotoFromTheGalleryCropsAndSendsIt() throws Exception {
        EventActivity event = startJourney(1);
        click(event, R.id.event_image_photo);
        Intent chooser = shadowOf(event).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(event).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen is asked for only after the gallery result comes back.
        Intent crop = shadowOf(event).getNextStartedActivityForResult().intent;
        Activity cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // Passes the crop screen's own result code and intent back to the journey screen.
        shadowOf(event).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());

        await(() -> server.events.runningEvent(user).photos.size() == 1);
    }

    @Test
    public void theExpiryAlarmPostsItsNotification() {
        startJourney(1);
        fire(alarmOf(EventNotificationAlarm_.class));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_event_expired_content),
                shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
    }

    @Test
    public void aCheckInTickPostsTheLocation() {
        startJourney(1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.5);
        here.setLongitude(103.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        fire(alarmOf(TrackingAlarm_.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService_.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the test creates it and runs one start
        // command.
        Robolectric.buildService(TrackingService_.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<double[]> route = server.events.runningEvent(user).trackingLog;
        await(() -> route.size() == 1);
        // Delta 0: the coordinates must arrive exactly as simulated.
        assertArrayEquals(new double[] { 1.5, 103.5 }, route.get(0), 0);
    }

    @Test
    public void aRunningJourneyOpensAgainWhenTheAppStarts() {
        Events.Event running = server.events.start(user, "NORMAL", 600);
        app.getUserPrefs().edit().putLong("EVENT_ID", running.eventId).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // The splash screen's started intent opens the home screen, whose started intent opens the
        // journey.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        EventActivity event = open(startedBy(main));

        assertTrue(event.getIntent().getBooleanExtra("resumeEvent", false));
        // A 10-minute journey just started shows 00:09:xx or 00:10:xx.
        assertTrue(text(event, R.id.event_text_duration).matches("00:(09|10):\\d\\d"));
    }
}
