package com.fennelia.client.andrioid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennelia.client.andrioid.app.WOMApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.Accounts;
import server.WomServer;

/**
 * Shared steps of the tests: the stand-in backend, fresh for each test, a signed-in user, and waiting
 * for the backend's replies, which reach the app's callbacks on the main looper.
 */
public final class TestHelper {

    /**
     * The reset clears what an earlier test stored, so each test builds all it needs.
     */
    public static WomServer server() {
        WomServer server = WomServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (the app's requests go to a real local server). */
    public static void await(BooleanSupplier condition) {
        // Real time, up to 10 s: replies come from a server on other threads, which idling the
        // looper does not run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass runs callbacks the replies posted, then sleeps 10 ms to let the server
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by failing the test.
                throw new IllegalStateException(e);
            }
        }
    }

    public static WOMApplication app() {
        return (WOMApplication) RuntimeEnvironment.getApplication();
    }

    /** Ann, signed in on this phone: her account on the server, and her token stored as a log in leaves it. */
    public static Accounts.User signIn(WomServer server) {
        Accounts.User user = server.accounts.createUser("ann@example.com", "secret1", "Ann");
        // The token is stored before any activity starts, and the app reads it when it starts.
        app().getUserPrefs().edit().putString("AUTH_TOKEN", server.accounts.logIn(user)).commit();
        return user;
    }

    /** The main screen, once it has loaded the signed-in user. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name is set only when the user reply arrives.
        await(() -> app().getName() != null);
        return main;
    }
}
