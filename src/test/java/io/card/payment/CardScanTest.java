package io.card.payment;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CardScanTest {

    @Test
    public void orientationListenerForwardsTheReading() {
        CardIOActivity activity = Robolectric.buildActivity(CardIOActivity.class).create().get();
        new J(activity, activity).onOrientationChanged(270);
        assertEquals(270, activity.orientation);
    }

    @Test
    public void nextActivityOpensDataEntryWithTheScanResultAndTheLaunchingExtras() {
        // This launch extra must reach the started data-entry intent, which the assertion on
        // requireExpiry checks.
        Intent launch = new Intent().putExtra("io.card.payment.requireExpiry", true);
        CardIOActivity activity = Robolectric.buildActivity(CardIOActivity.class, launch).create().get();
        // Set beforehand so the last assertion can show that the run clears it.
        activity.getWindow().addFlags(FLAG_FULLSCREEN);
        // A 4×4 bitmap already in CardIOActivity.a; the run must recycle it and leave the 8×5 card
        // bitmap there instead.
        Bitmap previous = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CardIOActivity.a = previous;
        Bitmap card = Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888);
        activity.e = new CardIOActivity.Overlay(card);
        Bundle scan = new Bundle();
        scan.putString("cardNumber", "4111111111111111");
        // The run must pass this bundle on as the scanResult extra and leave h null.
        activity.h = scan;

        new K(activity).run();

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DataEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CardIOActivity.access$4000(), started.requestCode);
        Bundle result = started.intent.getParcelableExtra("io.card.payment.scanResult");
        assertEquals("4111111111111111", result.getString("cardNumber"));
        assertTrue(started.intent.getBooleanExtra("io.card.payment.requireExpiry", false));
        assertTrue(previous.isRecycled());
        assertSame(card, CardIOActivity.a);
        assertNull(activity.h);
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
    }
}
