package com.fennelia.client.andrioid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.WomServer;

/**
 * Shared steps of the tests: the stand-in backend, fresh for each test, and waiting for its replies,
 * which reach the app's callbacks on the main looper.
 */
public final class TestHelper {

    public static WomServer server() {
        WomServer server = WomServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (the app's requests go to a real local server). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
