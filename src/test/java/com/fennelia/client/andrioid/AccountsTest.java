package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.countrypicker.Country;
import com.facebook.login.FacebookLoginResults;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Accounts;
import server.WomServer;

/**
 * Sign-up, log-in, password reset, Facebook and phone-number flows run from the landing screen.
 * The tests set up accounts on WomServer directly and read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private WomServer server;
    private ActivityController<LandingScreenActivity> controller;
    private LandingScreenActivity landing;

    @Before
    public void setUp() {
        server = TestHelper.server();
        newLanding();
    }

    /**
     * Builds a landing activity through the full create-start-resume sequence. It is also used to
     * begin a flow again after an earlier one has already handed over to MainActivity.
     */
    private void newLanding() {
        controller = Robolectric.buildActivity(LandingScreenActivity.class).setup();
        landing = controller.get();
    }

    private void click(int id) {
        landing.findViewById(id).performClick();
        // Runs the main-thread work the click queued, such as fragment changes, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) landing.findViewById(id)).setText(text);
    }

    private boolean showing(ScreenEnum screen) {
        // The fragment at the root content view counts as the screen only if its tag is the enum's
        // name.
        Fragment shown = landing.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return shown != null && screen.name().equals(shown.getTag());
    }

    /**
     * Server replies arrive asynchronously, so this polls; the array lets the lambda keep the
     * intent it found. getNextStartedActivity consumes each start, so each one is read only once.
     */
    private Intent awaitStarted(Class<? extends Activity> activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(landing).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private String storedToken() {
        return ((WOMApplication) RuntimeEnvironment.getApplication()).getAuthToken();
    }

    /**
     * Password secret1 and US number 2015550123, which the phone log-in types as (201) 555-0123.
     */
    private Accounts.User userWithPhone(String email) {
        Accounts.User user = server.accounts.createUser(email, "secret1", "Ann");
        user.mobileCountry = "US";
        user.mobileNumber = "2015550123";
        return user;
    }

    @Test
    public void signUpOpensTheMainScreenAsANewUser() {
        click(R.id.landing_screen_sign_up_button);
        type(R.id.sign_up_name, "Ann");
        type(R.id.sign_up_email, "ann@example.com");
        type(R.id.sign_up_password, "secret1");
        click(R.id.sign_up_button);

        // The signUp extra marks a new user's first MainActivity. The stored auth token must
        // resolve to the account just made.
        assertTrue(awaitStarted(MainActivity.class).getBooleanExtra("signUp", false));
        assertEquals("Ann", server.accounts.userForToken(storedToken()).name);
    }

    @Test
    public void logInByEmailAndByPhone() {
        Accounts.User user = userWithPhone("ann@example.com");
        click(R.id.landing_screen_log_in_button);
        click(R.id.log_in_with_email);
        type(R.id.log_in_email, "ann@example.com");
        type(R.id.log_in_password, "secret1");
        click(R.id.log_in_button);
        awaitStarted(MainActivity.class);
        assertEquals(user, server.accounts.userForToken(storedToken()));

        newLanding();
        click(R.id.landing_screen_log_in_button);
        assertEquals("+1", ((TextView) landing.findViewById(R.id.log_in_phone_code)).getText().toString());
        // Typed with punctuation; it has to match the stored 2015550123.
        type(R.id.log_in_phone_number, "(201) 555-0123");
        type(R.id.log_in_password, "secret1");
        click(R.id.log_in_button);
        awaitStarted(MainActivity.class);
        assertEquals(user, server.accounts.userForToken(storedToken()));

        // A number typed with another country's prefix logs in to that country's number.
        Accounts.User bob = server.accounts.createUser("bob@example.com", "secret2", "Bob");
        bob.mobileCountry = "GB";
        bob.mobileNumber = "7400123456";
        newLanding();
        click(R.id.landing_screen_log_in_button);
        // The +44 prefix overrides the picked country. Without it, 7400123456 has to match Bob's
        // GB number.
        type(R.id.log_in_phone_number, "+44 7400 123456");
        type(R.id.log_in_password, "secret2");
        click(R.id.log_in_button);
        awaitStarted(MainActivity.class);
        assertEquals(bob, server.accounts.userForToken(storedToken()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        userWithPhone("ann@example.com");
        click(R.id.landing_screen_log_in_button);
        click(R.id.log_in_with_email);
        type(R.id.log_in_email, "ann@example.com");
        type(R.id.log_in_password, "wrong-password");
        click(R.id.log_in_button);

        // The server's own wording is shown, not a generic message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Wrong log-in details or password."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void forgotPasswordByEmailSendsTheLinkThenReturnsToLogIn() {
        userWithPhone("ann@example.com");
        click(R.id.landing_screen_log_in_button);
        click(R.id.connect_existing_account_to_facebook_forgot_password);
        click(R.id.forgot_password_with_email);
        // An unknown address first. Closing the not-found dialog leaves the form open for a retry.
        type(R.id.forgot_password_email, "nobody@example.com");
        click(R.id.forgot_password_button);
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promo_code_response_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(landing.getString(R.string.forgot_password_email_not_found_content),
                ((TextView) dialog.findViewById(R.id.dialog_promo_code_response_content)).getText().toString());
        dialog.findViewById(R.id.dialog_promo_code_response_button_close).performClick();

        type(R.id.forgot_password_email, "ann@example.com");
        click(R.id.forgot_password_button);
        // Reads the dialog found for the first attempt, so the second answer has to appear in that
        // same dialog.
        await(() -> ((TextView) dialog.findViewById(R.id.dialog_promo_code_response_content)).getText().toString()
                .equals(landing.getString(R.string.forgot_password_success_content, "ann@example.com")));
        dialog.findViewById(R.id.dialog_promo_code_response_button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(ScreenEnum.LOG_IN));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void forgotPasswordByPhoneResetsItWithTheSmsPin() {
        // No e-mail, so the reset can only go by phone.
        Accounts.User user = userWithPhone(null);
        user.mobileCountry = "GB";
        user.mobileNumber = "7911123456";
        click(R.id.landing_screen_log_in_button);
        click(R.id.connect_existing_account_to_facebook_forgot_password);
        type(R.id.forgot_password_phone_number, "07911 123456");
        click(R.id.forgot_password_button);
        await(() -> showing(ScreenEnum.RESET_PASSWORD) && user.passwordResetPin != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(landing.getString(R.string.forgot_password_reset_header, "+447911123456"),
                ((TextView) landing.findViewById(R.id.resetPasswordHeader)).getText().toString());

        // The server checks the code sent with the new password; a wrong one leads back to the code.
        type(R.id.resetPasswordVerificationCode,
                String.format("%04d", (Integer.parseInt(user.passwordResetPin) + 1) % 10000));
        // The first press moves from the code to the password fields; only the second sends both.
        click(R.id.resetPasswordButton);
        type(R.id.resetPasswordNewPassword, "newsecret");
        type(R.id.resetPasswordConfirmPassword, "newsecret");
        click(R.id.resetPasswordButton);
        await(() -> "The verification code is wrong."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A wrong code leaves the password unchanged.
        assertEquals("secret1", user.password);
        type(R.id.resetPasswordVerificationCode, user.passwordResetPin);
        click(R.id.resetPasswordButton);
        type(R.id.resetPasswordNewPassword, "newsecret");
        type(R.id.resetPasswordConfirmPassword, "newsecret");
        click(R.id.resetPasswordButton);

        await(() -> "newsecret".equals(user.password));
        await(() -> showing(ScreenEnum.LOG_IN));
    }

    @Test
    public void resetScreenSurvivesLeavingAndRecreation() {
        Accounts.User user = userWithPhone(null);
        user.mobileCountry = "GB";
        user.mobileNumber = "7400123456";
        click(R.id.landing_screen_log_in_button);
        click(R.id.connect_existing_account_to_facebook_forgot_password);
        type(R.id.forgot_password_phone_number, "+44 7400 123456");
        click(R.id.forgot_password_button);
        await(() -> showing(ScreenEnum.RESET_PASSWORD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(landing.getString(R.string.forgot_password_reset_header, "+447400123456"),
                ((TextView) landing.findViewById(R.id.resetPasswordHeader)).getText().toString());

        // After a pause and resume, three minutes of main-looper time must be enough to enable the
        // resend button.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(landing.findViewById(R.id.resetPasswordResendButton).isEnabled());

        // Recreation has to bring back the reset screen, not the landing screen's start.
        landing = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(ScreenEnum.RESET_PASSWORD));
    }

    /**
     * Hands the activity the result of a successful Facebook log-in, without the real sign-in.
     */
    private void facebookLogIn(String accessToken) {
        landing.onActivityResult(FacebookLoginResults.REQUEST_CODE, FacebookLoginResults.RESULT_OK,
                FacebookLoginResults.tokenResult(accessToken));
    }

    @Test
    public void facebookConnectForEachStatus() {
        // ACCOUNT_CREATED: a Facebook account new to the server becomes a new user.
        server.accounts.facebookProfiles.put("fb-new", new Accounts.FacebookProfile("bob@example.com", "Bob"));
        facebookLogIn("fb-new");
        assertTrue(awaitStarted(MainActivity.class).getBooleanExtra("signUp", false));
        assertEquals("Bob", server.accounts.userForToken(storedToken()).name);

        // REGISTERED: the same Facebook account logs in again.
        newLanding();
        facebookLogIn("fb-new");
        // A returning user gets no signUp extra at all.
        assertTrue(!awaitStarted(MainActivity.class).hasExtra("signUp"));

        // ALLEGEDLY_REGISTERED: its e-mail has an account, which is logged in and linked.
        newLanding();
        Accounts.User ann = userWithPhone("ann@example.com");
        server.accounts.facebookProfiles.put("fb-ann", new Accounts.FacebookProfile("ann@example.com", "Ann"));
        facebookLogIn("fb-ann");
        await(() -> showing(ScreenEnum.CONNECT_EXISTING_ACCOUNT_TO_FACEBOOK));
        shadowOf(Looper.getMainLooper()).idle();
        // Linking needs the existing account's phone number and password; the account then stores
        // the Facebook token.
        type(R.id.connect_existing_account_to_facebook_phone_number, "2015550123");
        type(R.id.connect_existing_account_to_facebook_password, "secret1");
        click(R.id.connect_existing_account_to_facebook_connect_account_button);
        awaitStarted(MainActivity.class);
        assertEquals("fb-ann", ann.facebookToken);
    }

    @Test
    public void addPhoneNumberFromTheMainScreen() {
        Accounts.User user = server.accounts.createUser("ann@example.com", "secret1", "Ann");
        WOMApplication app = (WOMApplication) RuntimeEnvironment.getApplication();
        // Logs in by writing the token straight to the user prefs, skipping the landing screen.
        app.getUserPrefs().edit().putString("AUTH_TOKEN", server.accounts.logIn(user)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, AddPhoneNumberDialogFragment.newInstance(null)).commit();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.add_phone_number_phone_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = (ListView) app.getCountryPicker().getView();
        // Finds the GB row by its country code rather than by a fixed position.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Country) countries.getItemAtPosition(i)).getCountryCode().equals("GB")) {
                countries.performItemClick(null, i, i);
            }
        }
        ((EditText) main.findViewById(R.id.add_phone_number_phone_number)).setText("07400 123456");
        main.findViewById(R.id.add_phone_number_button).performClick();

        // The response dialog shows once the save has finished.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promo_code_response_title) != null);
        assertEquals("7400123456", user.mobileNumber);
        assertEquals("GB", user.mobileCountry);

        // With GB still picked, a number typed with the US prefix is saved as a US number.
        ((EditText) main.findViewById(R.id.add_phone_number_phone_number)).setText("+1 201-555-0123");
        // The +1 prefix wins over the GB still picked.
        main.findViewById(R.id.add_phone_number_button).performClick();
        await(() -> "US".equals(user.mobileCountry));
        assertEquals("2015550123", user.mobileNumber);
    }
}
