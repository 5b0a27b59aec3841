package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.BackgroundVideoRecorder;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.Accounts;
import server.Events;
import server.WomServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {
    /**
     * The uploaded video is compared byte for byte with this array, which recordClip writes where
     * the recorder would have written its file.
     */
    private static final byte[] CLIP = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };
    private WomServer server;
    private WOMApplication app;
    private Accounts.User user;
    private long sensorTime;
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        server = TestHelper.server();
        app = TestHelper.app();
        user = TestHelper.signIn(server);
        server.contacts.addContact(user, new JsonParser().parse(
                "{name:'Bob', mobileCountry:'GB', mobileNumber:'07700 900123'}").getAsJsonObject());
        // The phone's storage: mounted, with room for videos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 100000 blocks in total, free and available on the storage's parent directory, so
        // the app finds room to record.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getParentFile(), 100000, 100000, 100000);
    }

    /** The phone's accelerometer. */
    private void addAccelerometer() {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor registered, the shadow SensorManager has no accelerometer, and
        // sense() would have nothing to send from.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs every task posted with a delay up to that
        // time; the app's countdowns are timed on this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the EventActivity the activity started. */
    private static ActivityController<EventActivity> openEventScreen(Activity from) {
        Intent[] started = new Intent[1];
        // The start may finish asynchronously, so the started intent is polled for. The array
        // holds it because a lambda cannot assign a local.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class, started[0]).setup();
        // Runs what the new screen posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return event;
    }

    /** A journey of five minutes from the home screen. */
    private ActivityController<EventActivity> startJourney() {
        MainActivity main = TestHelper.startMain();
        ((NumberPicker) main.findViewById(R.id.home_minute_picker)).setValue(1);
        main.findViewById(R.id.home_start_button).performClick();
        return openEventScreen(main);
    }

    /**
     * The phone's recorder writes the video to the path it was given; Robolectric's writes nothing, so
     * the test puts a clip there in its place.
     */
    private static void recordClip(String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
        out.write(CLIP);
        out.close();
    }

    /** One accelerometer reading of this force (in g), 120 ms after the last. */
    private void sense(float g) {
        // Timestamps are in nanoseconds: 120000000 ns is 120 ms. Each reading is later than the
        // last, so a new test's readings also follow those of the previous calls.
        sensorTime += 120000000L;
        // The force lies along x in m/s², e.g. 2.5 g gives 2.5 × 9.80665 ≈ 24.5.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 }).setTimestamp(sensorTime).build());
    }

    /** Three shakes of this force (in g), 120 ms apart. */
    private void shake(float g) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            sense(g);
            // Also spaces the readings in wall-clock time, not only by timestamp.
            Thread.sleep(60);
        }
    }

    /** The shake calibration from the settings: a shake of this force (in g) at both steps, then saved. */
    private void calibrate(MainActivity main, float g) {
        main.navigateToShakeToCalibrate();
        shadowOf(Looper.getMainLooper()).idle();
        for (int step = 1; step <= 2; step++) {
            main.findViewById(R.id.shake_to_calibrate_start).performClick();
            // Four seconds let the countdown finish before the reading comes.
            idleFor(4); // the countdown
            sense(g);
            idleFor(3); // the capture
        }
        // A third press of the same button saves the calibration.
        main.findViewById(R.id.shake_to_calibrate_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the recorder as the app does; the phone creates its overlay window's surface, under Robolectric
     * the test does.
     */
    private ServiceController<BackgroundVideoRecorder> startRecorder(Intent intent) {
        ServiceController<BackgroundVideoRecorder> recorder = Robolectric.buildService(BackgroundVideoRecorder.class, intent).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The list is copied because the callbacks may remove the overlay. The failing-recorder
        // test expects no views to be left afterwards.
        for (View view : new ArrayList<>(windows.getViews())) {
            if (view instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) view).getHolder();
                // Copied too, in case a callback changes the holder's callbacks while they are
                // run.
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        }
        return recorder;
    }

    /** A phone's recorder that does not take the clip's video size, failing as its native side does. */
    @Implements(MediaRecorder.class)
    public static class RefusingRecorder extends ShadowMediaRecorder {
        static RefusingRecorder last;

        @Implementation
        protected void setVideoSize(int width, int height) {
            // Kept so the test can check the recorder's state and camera after the service has
            // given them up.
            last = this;
            throw new RuntimeException("setVideoSize failed.");
        }
    }

    @Test
    public void shakesPastTheCalibratedForceOpenTheEmergencyCountdown() throws Exception {
        addAccelerometer();
        // Sets the threshold at 2 g, so the 1.8 g shake stays under it and the 2.5 g shake goes
        // over.
        app.setShakingForce(2f);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        ActivityController<EventActivity> event = startJourney();

        shake(1.8f);
        assertNull(shadowOf(app).getNextStartedActivity());
        shake(2.5f);
        Intent emergency = shadowOf(app).getNextStartedActivity();
        assertTrue(emergency.getBooleanExtra("emergencyVideoInEvent", false));
        // Delivers the emergency intent to the screen already shown, as the system would.
        event.pause().newIntent(emergency).resume().postResume();
        assertEquals(View.VISIBLE, event.get().findViewById(R.id.event_text_emergency_countdown).getVisibility());
        // Leaving the screen and coming back keeps the countdown where it was.
        TextView countdown = (TextView) event.get().findViewById(R.id.event_text_emergency_countdown);
        // Two seconds pass so the countdown shows a value other than its start.
        idleFor(2);
        String left = countdown.getText().toString();
        // Pausing and resuming must not restart the countdown.
        event.pause().resume();
        assertEquals(left, countdown.getText().toString());
        event.get().findViewById(R.id.event_button_cancel_alert).performClick();
        // After the cancel, the music volume must be back where it was before the journey.
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aGentlerRecalibrationTakesEffectWhenShakeListeningResumes() throws Exception {
        addAccelerometer();
        MainActivity main = TestHelper.startMain();
        // The 3.5 g shake below is under the first setting of 4 g, so it only triggers if the 3 g
        // recalibration took effect.
        calibrate(main, 4f); // shake listening starts when the calibration closes
        calibrate(main, 3f);

        shake(3.5f);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("emergencyVideo", false));
    }

    @Test
    public void theCountdownsEndRaisesTheEmergencyAndUploadsItsVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("emergencyVideo", true)).setup().get();
        EventActivity event = openEventScreen(main).get();
        recordClip("wom_video1.mp4");
        // This is one second past the countdown.
        idleFor(9); // the countdown: EMERGENCY_VIDEO_LENGTH, 8 s unless set

        await(() -> app.isEventRunningEmergency() && app.isEventRunning());
        Events.Event emergency = server.events.runningEvent(user);
        assertEquals("EMERGENCY", emergency.eventType);
        idleFor(1);
        await(() -> emergency.videos.size() == 1);
        assertArrayEquals(CLIP, emergency.videos.get(0));
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_layout_emergency_button).getVisibility());
    }

    @Test
    public void anEmergencyTheServerRefusesLeavesTheJourneyNormal() {
        ActivityController<EventActivity> event = startJourney();
        // With accounts reset, the emergency request is refused for the ended session.
        server.accounts.reset(); // the session has ended on the server
        event.pause().newIntent(new Intent(app, EventActivity.class).putExtra("emergencyVideoInEvent", true)).resume();
        idleFor(9);

        await(() -> "Your session has ended. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.isEventRunningEmergency());
        assertEquals("NORMAL", server.events.runningEvent(user).eventType);
    }

    @Test
    public void anExpiredJourneyRecordsAClipForTheServer() throws Exception {
        // A five-minute journey with fifteen seconds left opens again when the app starts (a process's
        // first start can take several seconds); its countdown runs on real time, so the test waits.
        Events.Event journey = server.events.start(user, "NORMAL", 300);
        // Sets the start back 285000 ms of the 300 s journey, leaving 15 s.
        journey.startTime -= 285000;
        app.getUserPrefs().edit().putLong("EVENT_ID", journey.eventId).commit();
        openEventScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits until the journey's end on the wall clock. The value is 0 if the app's start has
        // already passed that end.
        Thread.sleep(Math.max(0, journey.startTime + 300000 - System.currentTimeMillis()));

        Intent[] recorder = new Intent[1];
        await(() -> {
            // Each poll advances the looper, so delayed checks have a chance to run before the
            // next look.
            idleFor(1);
            return (recorder[0] = shadowOf(app).getNextStartedService()) != null;
        });
        assertEquals(BackgroundVideoRecorder.class.getName(), recorder[0].getComponent().getClassName());
        // Under Robolectric, recording only starts once the test creates the overlay's surface.
        startRecorder(recorder[0]);
        recordClip("wom_video_expired.mp4");
        // Eight seconds, the same clip length the countdown test waits out.
        idleFor(8);

        await(() -> journey.videos.size() == 1);
        assertArrayEquals(CLIP, journey.videos.get(0));
    }

    @Test
    @Config(shadows = RefusingRecorder.class)
    public void aRecorderThatFailsGivesBackTheCameraAndTheShakeListening() throws Exception {
        addAccelerometer();
        app.setShakingForce(2f);
        // With screen-off shakes enabled, shake listening is expected to resume once the recorder
        // stops.
        app.getSettingsPrefs().edit().putBoolean("SCREEN_OFF_SHAKE_EMERGENCY", true).commit();
        ServiceController<BackgroundVideoRecorder> recorder = startRecorder(new Intent(app, BackgroundVideoRecorder.class));

        // setVideoSize throws, so the service must stop itself and remove its overlay window. It
        // must also release both the recorder and the camera.
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, RefusingRecorder.last.getState());
        assertTrue(((ShadowCamera) Shadow.extract(RefusingRecorder.last.getCamera())).isReleased());
        // Runs the restart of shake listening posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        shake(2.5f);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("emergencyVideo", false));
    }
}
