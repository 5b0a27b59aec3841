package com.paypal.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.paypal.android.MECL.PayPal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TokenFetchThreadTest {

    @Test
    public void state8HandsTheStoredTokenToPayPalOrReportsItMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PayPal payPal = PayPal.init(context);
        FileOutputStream out = context.openFileOutput("DeviceReferenceToken", Context.MODE_PRIVATE);
        out.write("device-token-1".getBytes());
        out.close();
        c manager = new c();
        TokenFetchThread thread = new TokenFetchThread(manager);
        // Daemon, so this thread cannot keep the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();

        // State 8 makes the thread hand the stored token to PayPal; d must read -1 afterwards.
        manager.d = 8;
        waitFor(() -> "device-token-1".equals(payPal.getDeviceReferenceToken()));
        assertEquals(-1, manager.d);

        context.deleteFile("DeviceReferenceToken");
        manager.d = 8;
        waitFor(() -> payPal.getDeviceReferenceToken() == null);
        assertEquals(-1, manager.d);
    }

    /**
     * Polls up to 100 times 50 ms, about 5 s, then asserts once more so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
