package com.fennelia.client.andrioid.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Robolectric's stand-in for the phone's installer and process: it creates this application in
 * place of WOMApplication for every test. It grants the install-time permissions of the manifest,
 * has no Google Play services (as on these machines), clears the libraries' process-wide
 * singletons that a real process would start without, and starts the stand-in backend first, as a
 * phone's app finds its backend already running.
 */
public class TestWOMApplication extends WOMApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Robolectric makes bindService with this action return false, so a lookup of the
        // advertising ID finds no service to connect to.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            // Each test gets a new application in the same JVM; static state earlier tests left in
            // these libraries is reset before super.onCreate sets them up again.
            Method destroy = com.parse.Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            Field ollieInitialized = ollie.Ollie.class.getDeclaredField("sInitialized");
            ollieInitialized.setAccessible(true);
            ollieInitialized.set(null, false);
            Field ollieDatabase = ollie.Ollie.class.getDeclaredField("sSQLiteDatabase");
            ollieDatabase.setAccessible(true);
            if (ollieDatabase.get(null) != null) {
                ((android.database.sqlite.SQLiteDatabase) ollieDatabase.get(null)).close();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field or method after a library upgrade fails every test here instead of
            // letting state leak between tests.
            throw new IllegalStateException(e);
        }
        server.WomServer.start();
        super.onCreate();
    }
}
