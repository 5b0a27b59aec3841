package com.fennelia.client.andrioid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.Accounts;
import server.WomServer;

/** The main screen, signed in against the stand-in backend: the screens of the menu and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainScreenTest {
    private WomServer server;
    private Accounts.User user;
    private WOMApplication app;
    private MainActivity main;

    /**
     * Each test starts with a reset server, Ann signed in and the main screen loaded, so
     * app.getName() is already set.
     */
    @Before
    public void logIn() {
        server = TestHelper.server();
        app = TestHelper.app();
        user = TestHelper.signIn(server);
        main = TestHelper.startMain();
    }

    /**
     * Runs only tasks already due on the main looper. Server replies come later, so those steps
     * use TestHelper.await.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void openSettings() {
        // Opens settings without going through the menu. The null leaves the previous screen
        // unset.
        main.replaceFragment(new SettingListFragment(), ScreenEnum.SETTINGS, null, main.getString(R.string.menu_setting));
        idle();
    }

    private ListView settingRows() {
        // Row positions below count rows of this inner ListView.
        return ((StickyListHeadersListView) main.findViewById(R.id.setting_list)).getWrappedList();
    }

    private void clickSetting(int position) {
        // The clicked view is null, so the item click handler must work from the position alone.
        settingRows().performItemClick(null, position, position);
        idle();
    }

    private void clickSettingCheckBox(int position) {
        // getChildAt counts only rows laid out on screen. The tall h1000dp qualifier keeps every
        // setting row laid out, so a position names the same row.
        settingRows().getChildAt(position).findViewById(R.id.setting_list_check_box).performClick();
        idle();
    }

    /** Whether the screen in front is the given one. */
    private boolean showing(ScreenEnum screen) {
        // The fragment's tag is the ScreenEnum's toString. With no fragment in fragment_content,
        // this throws.
        return screen.toString().equals(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getTag());
    }

    @Test
    public void startLoadsTheUserAndTheUpgradeScreenShowsItsPackage() {
        // "Ann" comes from the account TestHelper.signIn made, loaded by startMain.
        assertEquals("Ann", app.getName());
        main.replaceFragment(new UpgradeAccountFragment(), ScreenEnum.UPGRADE_ACCOUNT, ScreenEnum.MENU, "Upgrade");
        idle();
        assertEquals("Your package: FREE", text(R.id.upgrade_account_package));
        // The third argument of replaceFragment becomes the previous screen.
        assertEquals(ScreenEnum.MENU, app.getPrevScreen());
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPassword() {
        openSettings();
        clickSetting(0);
        ((EditText) main.findViewById(R.id.change_password_field_old)).setText("wrong1");
        ((EditText) main.findViewById(R.id.change_password_field_new)).setText("secret2");
        ((EditText) main.findViewById(R.id.change_password_field_confirm)).setText("secret2");
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_save));
        // The wrong password is only known once the server answers, so this waits rather than
        // idles.
        TestHelper.await(() -> "Your current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) main.findViewById(R.id.change_password_field_old)).setText("secret1");
        shadowOf(main).clickMenuItem(R.id.main_save);
        // A right password returns to settings after the reply, and the server's stored password
        // is then the new one.
        TestHelper.await(() -> showing(ScreenEnum.SETTINGS));
        assertEquals("secret2", user.password);
    }

    @Test
    public void settingRowsWritePrefsOpenScreensAndSendIntents() {
        openSettings();
        clickSettingCheckBox(2);
        // The default is true, so false proves the click wrote the pref.
        assertFalse(app.getSettingsPrefs().getBoolean("EMERGENCY_SOUND_ALARM", true));
        clickSettingCheckBox(3);
        assertTrue(app.isShakingEmergencySettingOn());

        // Rows 7 and 8 leave the app: the store page, then a chooser whose EXTRA_INTENT holds the
        // mail intent.
        clickSetting(7);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        clickSetting(8);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        clickSetting(5);
        assertTrue(showing(ScreenEnum.SETTING_ABOUT_WOM));
        assertEquals(3, ((ListView) main.findViewById(R.id.about_list_view)).getAdapter().getCount());
        // Back returns to the settings list, so row 6 is clicked on the same list.
        main.onBackPressed();
        idle();
        clickSetting(6);
        assertTrue(showing(ScreenEnum.SETTING_ACKNOWLEDGMENT));
    }

    @Test
    public void shareEmergencyAlertsOnFacebookIsSavedOnTheServer() {
        // The server's account and the SDK's current token hold the same value.
        user.facebookToken = "fb-token";
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-ann",
                Collections.singleton("publish_actions"), null, null, null, null));
        try {
            openSettings();
            clickSettingCheckBox(1);
            // Both flags change only after the server replies: first the server's, then the app's.
            TestHelper.await(() -> user.facebookNotify);
            TestHelper.await(app::isFacebookNotify);
        } finally {
            // The current token is static SDK state. Clearing it keeps it out of later tests, even
            // when this one fails.
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void shakeCalibrationStoresTheStrongestShake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        openSettings();
        clickSetting(4);
        // Each shake is one accelerometer reading in m/s² on a single axis. Divided by 9.81 this
        // gives g, and 4 is the stored force.
        float[][] shakes = { { 29.42f, 0, 0 }, { 0, 39.23f, 0 } }; // 3 g, then 4 g
        for (float[] shake : shakes) {
            main.findViewById(R.id.shake_to_calibrate_start).performClick();
            // Advances the looper's clock, so delayed tasks run without real waiting. The reading
            // is sent between the two waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        // After two shakes the screen is on its third step, whose button stores the result.
        assertEquals(main.getString(R.string.shake_to_calibrate_3_title), text(R.id.shake_to_calibrate_title));
        main.findViewById(R.id.shake_to_calibrate_start).performClick();
        idle();
        // The default is -1, so a missing pref fails rather than matching.
        assertEquals(4f, app.getSettingsPrefs().getFloat("MINIMUM_SHAKING_FORCE", -1), 0.01f);
        assertTrue(showing(ScreenEnum.SETTINGS));
        // The settings row shows the stored force as a float string.
        assertEquals("4.0", ((TextView) settingRows().getChildAt(4).findViewById(R.id.setting_list_value)).getText().toString());
    }

    @Test
    public void logOutReturnsToTheLandingScreenWithoutTheToken() {
        openSettings();
        clickSetting(9);
        assertEquals(LandingScreenActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out both starts the landing screen and finishes the main one.
        assertTrue(main.isFinishing());
        assertNull(app.getAuthToken());
        assertNull(app.getName());
    }

    @Test
    public void aTokenTheServerRefusesLogsOut() {
        // Drops the user and token that setUp loaded. The new MainActivity then sends a token the
        // server does not know.
        app.clearUser();
        app.getUserPrefs().edit().putString("AUTH_TOKEN", "stale").commit();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refusal comes from the server, so this waits for the finish.
        TestHelper.await(restarted::isFinishing);
        assertEquals(LandingScreenActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getAuthToken());
    }

    @Test
    public void shareTheLoveShowsTheReferralLinkAndSendsIt() {
        main.goToShareTheLoveFragment();
        idle();
        // The link arrives in a server reply.
        TestHelper.await(() -> text(R.id.share_text_url).startsWith("https://wom.example/r/"));
        String link = text(R.id.share_text_url);

        main.findViewById(R.id.button_share_twitter).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        // The link goes in the url parameter unchanged, after the text.
        assertTrue(tweet.getDataString().endsWith("&url=" + link));

        main.findViewById(R.id.button_share_message).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto: URI has no number. The text travels in sms_body and ends with the link.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(" " + link));
    }
}
