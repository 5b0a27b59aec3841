package com.fennelia.client.andrioid;

import static com.fennelia.client.andrioid.TestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.Accounts;
import server.Events;
import server.WomServer;

/** The side menu, the profile's journey history and the safety level, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HistoryAndMenuTest {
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

    private void start() {
        main = TestHelper.startMain();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void clickRow(ListView list, int position) {
        // The child index matches the adapter position only while the list is unscrolled. The tall
        // screen configured above keeps every row laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitFront(ScreenEnum screen) {
        await(() -> {
            Fragment front = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            // The fragment must be in front under this screen's tag and have built its view. Being
            // added is not enough.
            return front != null && screen.toString().equals(front.getTag()) && front.getView() != null;
        });
    }

    @Test
    public void menuNavigationToEachTarget() {
        user.smsCreditBalance = 5;
        start();
        assertEquals("Ann", text(R.id.menu_user_name));
        assertEquals("SMS balance: 5", text(R.id.menu_text_sms_balance));
        ListView rows = (ListView) main.findViewById(R.id.menu_listview);
        // Rows 1 to 3 lead to these screens; row 0 leads back to MAIN.
        ScreenEnum[] targets = { ScreenEnum.EMPTY_CONTACT, ScreenEnum.EMPTY_PLACE, ScreenEnum.SHARE };
        for (int i = 0; i < targets.length; i++) {
            clickRow(rows, i + 1);
            awaitFront(targets[i]);
        }
        click(R.id.menu_image_setting);
        awaitFront(ScreenEnum.SETTINGS);
        click(R.id.profile_image_user);
        awaitFront(ScreenEnum.PROFILE);
        assertEquals("ann@example.com", text(R.id.profile_text_email_value));
        clickRow(rows, 0);
        awaitFront(ScreenEnum.MAIN);
    }

    @Test
    public void historyShowsTwoPagesAndOpensADetail() throws IOException {
        for (int i = 0; i < 12; i++) {
            Events.Event journey = server.events.start(user, "NORMAL", 600);
            // Confirming 90000 ms after the start gives the "1 min 30 sec" duration checked below.
            journey.confirmSafetyTime = journey.startTime + 90000;
        }
        // This is the last journey started, expected as the list's first row.
        Events.Event newest = server.events.events.get(11);
        newest.message = "Night bus";
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The picture is 40 by 20, so its loaded width of 40 shows this picture reached the
        // dialog.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        newest.photos.add(photo.toByteArray());
        start();
        click(R.id.profile_image_user);
        awaitFront(ScreenEnum.PROFILE);
        assertEquals("12", text(R.id.profile_text_activities_value));
        click(R.id.profile_activities);

        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.setting_list);
        // Twelve rows mean the second page has loaded as well.
        await(() -> list.getAdapter().getCount() == 12);
        TextView first = (TextView) list.getWrappedList().getChildAt(0).findViewById(R.id.event_list_name);
        assertEquals("Night bus", first.getText().toString());
        assertEquals("1 min 30 sec", ((TextView) list.getWrappedList().getChildAt(0)
                .findViewById(R.id.event_list_duration)).getText().toString().trim());

        clickRow(list.getWrappedList(), 0);
        await(() -> "Night bus".equals(text(R.id.after_event_or_history_or_contact_event_text_notes_value)));
        ViewGroup media = (ViewGroup) main.findViewById(R.id.after_event_or_history_or_contact_event_layout_photo_video);
        // The first media item opens the full-size picture dialog.
        media.getChildAt(0).performClick();
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image_full);
        await(() -> { // Picasso hands its loaded pictures over in batches, 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theSafetyListReflectsContactsAdded() {
        user.mobileCountry = "GB";
        user.mobileNumber = "7700900000";
        server.contacts.addContact(user, new JsonParser().parse(
                "{name:'Bob', mobileCountry:'GB', mobileNumber:'07700 900123'}").getAsJsonObject());
        start();
        assertEquals("My safety level: 26%", text(R.id.home_safety_level_button));
        click(R.id.home_safety_level_button);
        awaitFront(ScreenEnum.SAFETY_LVL);
        ListView rows = (ListView) main.findViewById(R.id.safety_lvl_listview);
        TextView contacts = (TextView) rows.getChildAt(0).findViewById(R.id.safety_item_descrip);
        assertEquals(main.getString(R.string.safety_list_contact_plural, 2), contacts.getText().toString());

        clickRow(rows, 0);
        awaitFront(ScreenEnum.CONTACT);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ((EditText) main.findViewById(R.id.contact_det_name)).setText("Cat");
        ((EditText) main.findViewById(R.id.contact_det_mobile_number)).setText("07700 900456");
        ((EditText) main.findViewById(R.id.contact_det_email)).setText("cat@example.com");
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_save));
        awaitFront(ScreenEnum.SAFETY_LVL);
        ListView after = (ListView) main.findViewById(R.id.safety_lvl_listview);
        // The list is rebuilt on return, so the test waits for its rows.
        await(() -> after.getChildCount() > 0);
        assertEquals(main.getString(R.string.safety_list_contact_singular),
                ((TextView) after.getChildAt(0).findViewById(R.id.safety_item_descrip)).getText().toString());
        await(() -> "33".equals(text(R.id.progress_wheel_percentage)));
        main.onBackPressed();
        awaitFront(ScreenEnum.MAIN);
        assertEquals("My safety level: 33%", text(R.id.home_safety_level_button));
    }
}
